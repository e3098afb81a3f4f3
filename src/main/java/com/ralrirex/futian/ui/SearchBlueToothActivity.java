/*
 * Scans for BLE devices, lists them, connects to the one the user taps and remembers it as the
 * saved device, then opens FirstActivity once its services are discovered. onResume reloads the
 * saved address and name from AccountHelper and starts a scan, and BLEDeviceManager reports back
 * through the BLECallback methods, which refill the list and restyle the saved-device card. Each
 * connect request made here posts a 10 s ConnRunnable timeout on the shared handler and shows a
 * blocking progress dialog, and the service-discovery callback cancels both. The flags isSaveConn,
 * isDisConn, isClick and isAutoConn carry state between the click handlers and those callbacks.
 */
package com.ralrirex.futian.ui;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nevermore.oceans.global.account.AccountHelper;
import com.ralrirex.futian.MyApp;
import com.ralrirex.futian.R;
import com.ralrirex.futian.base.BaseBindingActivity;
import com.ralrirex.futian.databinding.ActivitySearchBlueToothBinding;
import com.ralrirex.futian.util.Constant;
import com.ralrirex.normalLib.BLECallback;
import com.ralrirex.normalLib.BLECallbackItem;
import com.ralrirex.normalLib.BLEDeviceManager;
import com.ralrirex.normalLib.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Of the BLECallback methods, only connection-state changes and device-list updates do work here;
 * the characteristic and data callbacks are left empty.
 */
public class SearchBlueToothActivity extends BaseBindingActivity<ActivitySearchBlueToothBinding> implements BLECallback {
    /**
     * The same instance that is registered in initView must be passed to the unregister call in
     * onDestroy.
     */
    private BLECallbackItem mBleCallback;
    private static final long SCAN_PERIOD = 5000;  //5s停止扫描
    private ConnRunnable connRunnable;
    private List<DeviceBean> scanItems = new ArrayList<>();
    /**
     * Static, so one handler is shared by every instance of this activity; onDestroy removes this
     * activity's pending runnables so they cannot reach its views after it is gone.
     */
    private final static Handler mHandler = new Handler();
    /**
     * Address and name of the saved device from AccountHelper; name is also overwritten by each
     * list row as it is bound, and that value is what gets saved if a newly connected address is
     * not found in scanItems.
     */
    private String btAddr,name;
    /**
     * Set to true only once the saved device is connected (in onResume or on service discovery);
     * until then, taps on the saved-device card are ignored.
     */
    private boolean isSaveConn = false;
    private ProgressDialog progressDialog = null;
    /**
     * isDisConn marks a disconnect the user asked for, isClick a connect or scan the user started,
     * and isAutoConn a launch with the "act" extra while a device is saved; service discovery
     * opens FirstActivity only when isClick or isAutoConn is set.
     */
    private boolean isDisConn = false,isClick = false,isAutoConn = false;
    private ImageView ivBlue;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_blue_tooth;
    }

    @Override
    public void initView() {
        ivBlue = mDataBing.llTop.findViewById(R.id.iv_blue);

        mBleCallback = new BLECallbackItem(this,mHandler);
        if(BLEDeviceManager.getInstance() != null){
            BLEDeviceManager.getInstance().API_register_BLE_callback(mBleCallback);
        }

        // The "act" extra only changes the start-up state: with no saved address the card is
        // hidden, otherwise the card is shown and isAutoConn is armed so the next service
        // discovery navigates on.
        if(getIntent().getStringExtra("act") != null){
            if(AccountHelper.getInstance().getBtaddr(getApplicationContext()).equals("")){
                ivBlue.setImageResource(R.drawable.blue_tooth);
                mDataBing.flDevice.setVisibility(View.GONE);
                mDataBing.tvMyDevice.setVisibility(View.GONE);
            }else{
                initProgressDlg(getResources().getString(R.string.connection_doing));
                btAddr = AccountHelper.getInstance().getBtaddr(getApplicationContext());
                name = AccountHelper.getInstance().getName(getApplicationContext());

                mDataBing.flDevice.setVisibility(View.VISIBLE);
                mDataBing.tvMyDevice.setVisibility(View.VISIBLE);
                mDataBing.tvName.setText(name);

                isAutoConn = true;
            }
        }

        // The card has two roles: after a user disconnect it reconnects to the saved address,
        // otherwise it opens FirstActivity for that address.
        mDataBing.flDevice.setOnClickListener(view->{
            //是否已保存配对信息
            if(!isSaveConn) return;

            //断开重连
            if(isDisConn){
                isClick = true;

                // The old timeout is removed before a new one is posted, so only the latest
                // attempt can fire the 10 s failure path.
                mHandler.removeCallbacks(connRunnable);
                connRunnable = new ConnRunnable(getResources().getString(R.string.connection_doing));
                mHandler.postDelayed(connRunnable, 10 * 1000);
                initProgressDlg(getResources().getString(R.string.connection_doing));

                BLEDeviceManager.getInstance().API_operate_device(BLEDeviceManager.BLE_OPT_TYPE.BLE_OPT_CONNECT_SINGLE, btAddr);
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("btAddr", btAddr);
            intent.setClass(getApplicationContext(), FirstActivity.class);
            startActivity(intent);
        });

        mDataBing.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mDataBing.llTop.findViewById(R.id.iv_battery).setVisibility(View.GONE);
        // The icon toggles the link: it first writes choose value 1 for the saved address (update
        // if the row exists, insert otherwise), then either disconnects or starts a scan with a 10
        // s timeout.
        mDataBing.llTop.findViewById(R.id.iv_blue).setOnClickListener(view -> {
            if (BLEDeviceManager.getInstance().API_DB_device_is_item_exist(btAddr)) {
                BLEDeviceManager.getInstance().API_DB_device_update(BLEDeviceManager.TABLE_DBEAN_TYPE.TABLE_DBEAN_UPDATE_CHOOSE
                        , btAddr, "", 1, 0, 0, 0, 0, 0, 0,0);
            } else {
                DeviceBean deviceBean = new DeviceBean();
                deviceBean.btAddr = btAddr;
                deviceBean.isChoose = 1;
                BLEDeviceManager.getInstance().API_DB_device_insert_item(deviceBean);
            }

            if(BLEDeviceManager.getInstance().API_get_connect_state()){
                isDisConn = true;
                BLEDeviceManager.getInstance().API_operate_device(BLEDeviceManager.BLE_OPT_TYPE.BLE_OPT_DISCONNECT_SINGLE, btAddr);
            }else{
                isClick = true;
                BLEDeviceManager.getInstance().API_start_scan();

                mHandler.removeCallbacks(connRunnable);
                connRunnable = new ConnRunnable(getResources().getString(R.string.connection_doing));
                mHandler.postDelayed(connRunnable, 10 * 1000);
                initProgressDlg(getResources().getString(R.string.connection_doing));
            }
        });

        mDataBing.ivSearch.setOnClickListener(v->{
            startScan();
        });

        mDataBing.tvVersion.setText("Test:"+ Constant.getAPPVersionCodeFromAPP(getApplicationContext()));
    }

    /**
     * 开始扫描
     */
    private void startScan(){
        // Clearing here means a device tap before the first list update finds no name in
        // scanItems.
        scanItems.clear();
        mDataBing.progressBar.setVisibility(View.VISIBLE);
        mDataBing.ivSearch.setVisibility(View.GONE);
        BLEDeviceManager.getInstance().API_start_scan();
        // scanRunnable stops the scan after SCAN_PERIOD, 5000 ms.
        mHandler.postDelayed(scanRunnable, SCAN_PERIOD);

        // A new adapter is built on every scan, replacing the previous one and its click
        // listeners.
        mAdapter = new BaseQuickAdapter<DeviceBean, BaseViewHolder>(R.layout.item_search_blue_tooth){
            @Override
            protected void convert(BaseViewHolder helper, DeviceBean item) {
                helper.<TextView>getView(R.id.tv_name).setText(item.name);
                // As rows are bound, this leaves name holding the last bound row's name, not the
                // tapped one.
                name = item.name;
                helper.itemView.setOnClickListener(view -> {
                    //连接
                    isClick = true;
                    mHandler.removeCallbacks(connRunnable);
                    connRunnable = new ConnRunnable(getResources().getString(R.string.connection_doing));
                    mHandler.postDelayed(connRunnable, 10 * 1000);
                    initProgressDlg(getResources().getString(R.string.connection_doing));
                    BLEDeviceManager.getInstance().API_operate_device(BLEDeviceManager.BLE_OPT_TYPE.BLE_OPT_CONNECT_SINGLE, item.btAddr);
                });
            }
        };
        mDataBing.recyclerView.setAdapter(mAdapter);
    }

    BaseQuickAdapter<DeviceBean,BaseViewHolder> mAdapter;

    /**
     * 停止扫描
     */
    Runnable scanRunnable = () -> {
        BLEDeviceManager.getInstance().API_stop_scan();
        mDataBing.progressBar.setVisibility(View.GONE);
        mDataBing.ivSearch.setVisibility(View.VISIBLE);
        // Greys the card and shows the out-of-range text only when nothing saved is connected and
        // the user did not disconnect on purpose; a user disconnect keeps the empty state set by
        // the disconnect callback.
        if(!isSaveConn && !isDisConn){
            ivBlue.setImageResource(R.drawable.blue_tooth);
            mDataBing.tvName.setTextColor(getResources().getColor(R.color.color_999999));
            mDataBing.tvState.setText(getResources().getString(R.string.out_of_range));
            mDataBing.tvState.setTextColor(getResources().getColor(R.color.color_999999));
        }

        // Also closes the dialog opened by an icon tap, since the scan window ends before the 10 s
        // timeout.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        //移除停止扫描任务
        mHandler.removeCallbacks(this.scanRunnable);
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared while this screen is in front and set again in onPause.
        Constant.FIRST_INIT_DATA = false;
        isClick = false;
        // An empty saved address leaves the card as initView set it and only starts a scan.
        if(!AccountHelper.getInstance().getBtaddr(getApplicationContext()).equals("")) {
            btAddr = AccountHelper.getInstance().getBtaddr(getApplicationContext());
            name = AccountHelper.getInstance().getName(getApplicationContext());

            mDataBing.flDevice.setVisibility(View.VISIBLE);
            mDataBing.tvMyDevice.setVisibility(View.VISIBLE);
            mDataBing.tvName.setText(name);

            // When not connected, the saved address is marked with choose value 1 and the card
            // shows no state text; when connected it shows the connected icon and text.
            if (!BLEDeviceManager.getInstance().API_get_connect_state()) {
                //保存手机端配置为配对
                if (BLEDeviceManager.getInstance().API_DB_device_is_item_exist(btAddr)) {
                    BLEDeviceManager.getInstance().API_DB_device_update(BLEDeviceManager.TABLE_DBEAN_TYPE.TABLE_DBEAN_UPDATE_CHOOSE
                            , btAddr, "", 1, 0, 0, 0, 0, 0, 0,0);
                } else {
                    DeviceBean deviceBean = new DeviceBean();
                    deviceBean.btAddr = btAddr;
                    deviceBean.isChoose = 1;
                    BLEDeviceManager.getInstance().API_DB_device_insert_item(deviceBean);
                }
                mDataBing.tvState.setText("");
                mDataBing.tvState.setTextColor(getResources().getColor(R.color.color_333333));
                mDataBing.tvName.setTextColor(getResources().getColor(R.color.color_333333));
            }else{
                isSaveConn = true;
                mDataBing.tvState.setText(getResources().getString(R.string.connection));
                mDataBing.tvState.setTextColor(getResources().getColor(R.color.color_333333));
                mDataBing.tvName.setTextColor(getResources().getColor(R.color.color_333333));
                ivBlue.setImageResource(R.drawable.blue_tooth_state);
            }
        }

        Constant.IS_INIT = false;

        // A scan starts on every resume, including a return from FirstActivity.
        startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Constant.FIRST_INIT_DATA = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Callback removal comes first so no late event updates views of a destroyed activity.
        BLEDeviceManager.getInstance().API_unregister_BLE_callback(mBleCallback);
        mHandler.removeCallbacks(connRunnable);
        mHandler.removeCallbacks(scanRunnable);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 初始化进度框
     * @param str 提示信息
     */
    private void initProgressDlg(String str) {
        // A new dialog is created on each call and the field keeps only the latest one, which is
        // what every dismiss check looks at.
        progressDialog = new ProgressDialog(this,R.style.progressDialog);
        progressDialog.setMessage(str);
        //点击屏幕外不可取消
        progressDialog.setCanceledOnTouchOutside(false);
        //设置不可取消
        progressDialog.setCancelable(false);

        progressDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // A repeat count of 0 means a held key acts once; every activity in MyApp.activities is
        // finished and the event is consumed, so the default back handling never runs.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            for(int i = 0;i < MyApp.activities.size(); i++){
                MyApp.activities.get(i).finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void on_connection_state_changed(BLEDeviceManager.BLE_STATE_TYPE state, String btAddr) {
        switch (state){
            case BLE_STATE_DISCONNECT_ALL:	//断开连接
                // Only a disconnect of the saved address changes the card; an intended disconnect
                // clears the state text, any other shows out of range.
                if(AccountHelper.getInstance().getBtaddr(getApplicationContext()).equals(btAddr)){
                    if(isDisConn) {
                        mDataBing.tvState.setText("");
                    }else{
                        mDataBing.tvState.setText(getResources().getString(R.string.out_of_range));
                    }
                    ivBlue.setImageResource(R.drawable.blue_tooth);
                    mDataBing.tvState.setTextColor(getResources().getColor(R.color.color_999999));
                    mDataBing.tvName.setTextColor(getResources().getColor(R.color.color_999999));
                }
                break;
            case BLE_STATE_SERVICE_DISCOVER:
                // Service discovery counts as a successful connect, so the pending timeout is
                // cancelled and the address is written with choose value 2.
                mHandler.removeCallbacks(connRunnable);
                //更新是否配对配置
                BLEDeviceManager.getInstance().API_DB_device_update(BLEDeviceManager.TABLE_DBEAN_TYPE.TABLE_DBEAN_UPDATE_CHOOSE
                        ,btAddr,"",2,0,0,0,0,0,0,0);
                //是否配对成功过
                if(!AccountHelper.getInstance().getBtaddr(getApplicationContext()).equals(btAddr)){
                    // Connecting a different device while one is saved first disconnects the saved
                    // one, then the new one replaces it in AccountHelper.
                    if(isSaveConn) {
                        BLEDeviceManager.getInstance().API_operate_device(BLEDeviceManager.BLE_OPT_TYPE.BLE_OPT_DISCONNECT_SINGLE,AccountHelper.getInstance().getBtaddr(getApplicationContext()));
                    }

                    // Takes the name from the scanned list for the new address; if it is not
                    // there, the current name field is saved instead.
                    for(int i = 0; i < scanItems.size(); i++){
                        if(scanItems.get(i).btAddr.equals(btAddr)){
                            name = scanItems.get(i).name;
                            break;
                        }
                    }

                    AccountHelper.getInstance().saveBtAddr(getApplicationContext(),btAddr,name);
                }else{
                    isSaveConn = true;
                    isDisConn = false;

                    ivBlue.setImageResource(R.drawable.blue_tooth_state);
                    mDataBing.tvState.setText(getResources().getString(R.string.connection));
                    mDataBing.tvState.setTextColor(getResources().getColor(R.color.color_333333));
                    mDataBing.tvName.setTextColor(getResources().getColor(R.color.color_333333));
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Only user-started or auto connections navigate, and both flags are reset so one
                // discovery opens FirstActivity only once.
                if(isClick || isAutoConn) {
                    Intent intent = new Intent();
                    intent.putExtra("btAddr", btAddr);
                    intent.setClass(this, FirstActivity.class);
                    startActivity(intent);

                    isClick = false;
                    isAutoConn = false;
                }
                break;
        }
    }

    @Override
    public void on_update_device_list(BLEDeviceManager.BLE_UPDATE_LIST_TYPE luType, String btAddr) {
        // The list is re-read in full from the scan table on every update rather than patched with
        // the single address.
        scanItems = BLEDeviceManager.getInstance().API_DB_device_get_items(BLEDeviceManager.TABLE_DBEAN_TYPE.TABLE_DBEAN_SCAN,btAddr);

        for(int i = 0; i < scanItems.size(); i++){
            // The saved device is dropped from the list because it already has its own card, and
            // its name is drawn in the dark colour once it is seen.
            if(scanItems.get(i).btAddr.equals(this.btAddr)){
                scanItems.remove(i);
                mDataBing.tvName.setTextColor(getResources().getColor(R.color.color_333333));
            }
        }

        // mAdapter is created by startScan, which onResume calls.
        mAdapter.setNewData(scanItems);
    }

    /**
     * 连接超过10s
     */
    class ConnRunnable implements Runnable{
        private String toast;

        public ConnRunnable(String toast){
            this.toast = toast;
        }

        @Override
        public void run() {
            //关闭进度
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // The toast string picks the outcome: with the sync-in-progress text it shows a
            // sync-failed toast; with the connecting text, which is what every ConnRunnable built
            // here carries, it shows toast_msg3 and scans again.
            if (toast.equals(getResources().getString(R.string.tip_sync_info_doing))) {
                ToastUtils.showShort(getResources().getString(R.string.tip_sync_info_failed));
            } else if (toast.equals(getResources().getString(R.string.connection_doing))) {
                ToastUtils.showShort(getResources().getString(R.string.toast_msg3));

                //重新扫描
                startScan();
            }
        }
    }

    @Override
    public void on_get_chara(BluetoothGattCharacteristic blueChar, String addr) {

    }

    @Override
    public void on_recv_dat(BluetoothGattCharacteristic blueChar, String addr) {

    }

    @Override
    public void on_send_timeout(byte[] send_dat, String addr) {

    }

    @Override
    public void on_send_dat(BluetoothGattCharacteristic blueChar, int status, String addr) {

    }
}
