/*
 * Shows a BLE device's battery level, Bluetooth link icon and work-mode icons, painting them from
 * static fields in Constant and updating them from frames the device sends. initView reads the
 * device address from the intent and registers a BLECallbackItem that wraps this activity with the
 * shared manager. A tap on the Bluetooth icon marks the device as chosen in the manager's store,
 * then either disconnects it or starts a scan. Connect and sync attempts show a non-cancelable
 * ProgressDialog and post a ConnRunnable timeout on the static Handler. The first of three events
 * dismisses the dialog: that timeout, service discovery in on_connection_state_changed, or a frame
 * whose first byte is 1 in on_recv_dat. The callback is registered again in onResume and detached
 * in onPause.
 */
package com.ralrirex.futian.ui;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.ToastUtils;
import com.ralrirex.futian.R;
import com.ralrirex.futian.base.BaseBindingActivity;
import com.ralrirex.futian.databinding.ActivityBatteryBinding;
import com.ralrirex.futian.util.Constant;
import com.ralrirex.normalLib.BLECallback;
import com.ralrirex.normalLib.BLECallbackItem;
import com.ralrirex.normalLib.BLEDeviceManager;
import com.ralrirex.normalLib.DeviceBean;

public class BatteryActivity extends BaseBindingActivity<ActivityBatteryBinding> implements BLECallback {
    /**
     * Both icons sit inside the included top bar llTop, so they are looked up by id rather than
     * read as binding fields.
     */
    private ImageView ivBattery,ivBlue;
    private BLECallbackItem mBleCallback;
    private String btAddr;
    /**
     * Static, so every instance of this screen shares it; the no-argument constructor ties it to
     * the looper of the thread that first loads this class.
     */
    private static Handler mHandler = new Handler();
    /**
     * Holds the dialog currently on screen; the dismiss paths in ConnRunnable,
     * on_connection_state_changed and on_recv_dat reset it to null afterwards.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Kept so the pending timeout can be removed before a new one is posted, when a reply arrives,
     * or in onDestroy.
     */
    private ConnRunnable connRunnable;

    @Override
    public int getLayoutId() {
        return R.layout.activity_battery;
    }

    @Override
    public void initView() {
        ivBattery = mDataBing.llTop.findViewById(R.id.iv_battery);
        ivBlue = mDataBing.llTop.findViewById(R.id.iv_blue);
        // Used as the key for the device-store calls and the single-device disconnect below.
        btAddr = getIntent().getStringExtra("btAddr");
        // The same handler is handed to the callback item that the manager calls back through.
        mBleCallback = new BLECallbackItem(BatteryActivity.this, mHandler);
        if (BLEDeviceManager.getInstance()!=null){
            BLEDeviceManager.getInstance().API_register_BLE_callback(mBleCallback);
        }
        // Paints the cached state at once, before any device event arrives.
        initData();
        mDataBing.llTop.findViewById(R.id.iv_blue).setOnClickListener(view -> {
            // Ensures a record for this address exists and is flagged as chosen: an existing row
            // is updated with the choose flag set to 1, otherwise a new DeviceBean with isChoose =
            // 1 is inserted.
            if (BLEDeviceManager.getInstance().API_DB_device_is_item_exist(btAddr)) {
                BLEDeviceManager.getInstance().API_DB_device_update(BLEDeviceManager.TABLE_DBEAN_TYPE.TABLE_DBEAN_UPDATE_CHOOSE, btAddr, "", 1, 0, 0, 0, 0, 0,0,0);
            }else{
                DeviceBean dbean = new DeviceBean();
                dbean.btAddr = btAddr;
                dbean.isChoose=1;
                BLEDeviceManager.getInstance().API_DB_device_insert_item(dbean);
            }
            // Works as a toggle: a live connection is dropped for this address, otherwise a scan
            // starts with a 10-second timeout.
            if (BLEDeviceManager.getInstance().API_get_connect_state()){
                BLEDeviceManager.getInstance().API_operate_device(BLEDeviceManager.BLE_OPT_TYPE.BLE_OPT_DISCONNECT_SINGLE,btAddr);
            }else {
                BLEDeviceManager.getInstance().API_start_scan();
                // Removing the old runnable first keeps at most one timeout pending, so a repeated
                // attempt restarts the 10 s window instead of stacking a second toast.
                mHandler.removeCallbacks(connRunnable);
                // The message passed here is compared again in run() to decide which failure toast
                // to show.
                connRunnable =new ConnRunnable(BatteryActivity.this.getResources().getString(R.string.connection_doing));
                mHandler.postDelayed(connRunnable, 10000);
                // The dialog cannot be cancelled by the user. It stays up until the timeout runs,
                // service discovery replaces it, or an acknowledgment frame dismisses it.
                initProgressDialog(BatteryActivity.this, getResources().getString(R.string.connection_doing));
            }
        });
        mDataBing.ivBack.setOnClickListener((View view) -> {
            finish();
        });

    }

    /**
     * Timeout action whose stored message identifies the operation that timed out. Posted with
     * connection_doing, after 10 s it dismisses the dialog, repaints and shows toast_msg3. Posted
     * with tip_sync_info_doing, after 3 s it shows tip_sync_info_failed instead. Any other message
     * gives no toast.
     */
    class ConnRunnable implements Runnable {
        private String toast;
        public ConnRunnable(String str) {
            this.toast = str;
        }

        public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Repaints because the connection state may have changed while waiting.
            initData();
            if (toast.equals(getResources().getString(R.string.tip_sync_info_doing))){
                ToastUtils.showShort(getResources().getString(R.string.tip_sync_info_failed));
            }else if (toast.equals(getResources().getString(R.string.connection_doing))){
                ToastUtils.showShort(getResources().getString(R.string.toast_msg3));
            }
        }
    }

    /**
     * Reads nothing from the device; draws only from the manager's connect state and the values
     * cached in Constant.
     */
    private void initData() {
        if (BLEDeviceManager.getInstance().API_get_connect_state()) {
            ivBlue.setImageResource(R.drawable.blue_tooth_state);
        } else {
            ivBlue.setImageResource(R.drawable.blue_tooth);
        }

        if (Constant.IS_INIT) {
            //已同步
            ivBattery.setVisibility(View.VISIBLE);
            // INIT_BATTERY 1 to 6 maps to index 0 to 5 of both icon arrays and to text from 100%
            // down to 0% in 20-point steps. For example, 3 selects index 2 and "60%". Any other
            // value leaves the previous images and text in place.
            switch (Constant.INIT_BATTERY) {
                case 1:
                    ivBattery.setImageResource(Constant.STATEICON[0]);
                    mDataBing.ivBatteryIcon.setImageResource(Constant.BATTERYICON[0]);
                    mDataBing.tvBattery.setText("100%");
                    break;
                case 2:
                    ivBattery.setImageResource(Constant.STATEICON[1]);
                    mDataBing.ivBatteryIcon.setImageResource(Constant.BATTERYICON[1]);
                    mDataBing.tvBattery.setText("80%");
                    break;
                case 3:
                    ivBattery.setImageResource(Constant.STATEICON[2]);
                    mDataBing.ivBatteryIcon.setImageResource(Constant.BATTERYICON[2]);
                    mDataBing.tvBattery.setText("60%");
                    break;
                case 4:
                    ivBattery.setImageResource(Constant.STATEICON[3]);
                    mDataBing.ivBatteryIcon.setImageResource(Constant.BATTERYICON[3]);
                    mDataBing.tvBattery.setText("40%");
                    break;
                case 5:
                    ivBattery.setImageResource(Constant.STATEICON[4]);
                    mDataBing.ivBatteryIcon.setImageResource(Constant.BATTERYICON[4]);
                    mDataBing.tvBattery.setText("20%");
                    break;
                case 6:
                    ivBattery.setImageResource(Constant.STATEICON[5]);
                    mDataBing.ivBatteryIcon.setImageResource(Constant.BATTERYICON[5]);
                    mDataBing.tvBattery.setText("0%");
                    break;
            }
            // Work mode 1 hides both icons, 2 shows only the alarm and 3 shows only the lock;
            // other values leave visibility unchanged.
            switch (Constant.INIT_WORK_MODE){
                case 1:
                    mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.GONE);
                    mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.GONE);
                    break;
                case 2:
                    mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.VISIBLE);
                    mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.GONE);
                    break;
                case 3:
                    mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.GONE);
                    mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            //未同步
            ivBattery.setVisibility(View.GONE);
            // Only the top-bar icons are hidden here; ivBatteryIcon and tvBattery keep whatever
            // they last showed.
            mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.GONE);
            mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.GONE);
        }
    }


    //创建ProgressDialog
    private void initProgressDialog(Context mContext, String content) {
        // Each call builds a new dialog and overwrites the field, so an older dialog has to be
        // dismissed by the caller before this call if it should not stay on screen.
        progressDialog = new ProgressDialog(mContext, R.style.progressDialog);
        progressDialog.setMessage(content);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Registers the callback again after onPause detached it. Also repaints, because Constant may
     * have been changed elsewhere while this screen was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BLEDeviceManager.getInstance().API_register_BLE_callback(mBleCallback);
        initData();
    }

    /**
     * Detaches the callback while paused so device events are not delivered to a screen in the
     * background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BLEDeviceManager.getInstance().API_unregister_BLE_callback(mBleCallback);
    }

    /**
     * Removing the pending timeout stops run() from touching views and showing a toast after the
     * activity is gone; the dialog is dismissed so it does not outlive its window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(connRunnable);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void on_connection_state_changed(BLEDeviceManager.BLE_STATE_TYPE newState, String addr) {
        // Only these two states are handled; every other state is ignored by this screen.
        switch (newState) {
            case BLE_STATE_DISCONNECT_ALL:
                // Shows the disconnected icon and tells the user the link dropped; the cached
                // Constant values are left as they are.
                ivBlue.setImageResource(R.drawable.blue_tooth);
                ToastUtils.showShort(getResources().getString(R.string.bt_disconnection));
                break;
            // Connecting has finished, so the connect dialog and its 10 s timeout are replaced by
            // a sync dialog with a 3 s timeout. A frame whose first byte is 1 must arrive within
            // that time, or the sync-failed toast appears.
            case BLE_STATE_SERVICE_DISCOVER:
                ivBlue.setImageResource(R.drawable.blue_tooth_state);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                initProgressDialog(BatteryActivity.this,getResources().getString(R.string.tip_sync_info_doing));
                mHandler.removeCallbacks(connRunnable);
                connRunnable = new ConnRunnable(getResources().getString(R.string.tip_sync_info_doing));
                mHandler.postDelayed(connRunnable, 3000);
                break;
        }
    }

    @Override
    public void on_recv_dat(BluetoothGattCharacteristic datchara, String addr) {
        byte[] srcdata = datchara.getValue();
        // The first byte selects the command. Because Java bytes are signed, the cases at 0x82 and
        // above need a (byte) cast to match; for example, 0x86 as a byte is -122. Commands from
        // 0x82 to 0x86 are applied only when the frame is exactly 2 bytes long, with the value in
        // the second byte.
        switch (srcdata[0]) {
            // Acknowledges the sync: the dialog is dismissed and the timeout cancelled before it
            // fires, so no failure toast is shown. The screen is then repainted from Constant.
            case 1:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                mHandler.removeCallbacks(connRunnable);
                initData();
                break;
            case (byte) 0x86://接收模式
                // Stores the receiver mode only; this screen shows nothing for it, and values
                // other than 1 or 2 are dropped.
                if (srcdata.length == 2) {
                    switch (srcdata[1]) {
                        case 1:
                            Constant.INIT_RECEIVER_MODE = 1;
                            break;
                        case 2:
                            Constant.INIT_RECEIVER_MODE = 2;
                            break;
                    }
                }
                break;
            case (byte) 0x85://工作模式
                // Uses the same mapping as initData, but stores the mode and updates the icons at
                // once without checking IS_INIT.
                if (srcdata.length == 2) {
                    switch (srcdata[1]) {
                        case 1:
                            Constant.INIT_WORK_MODE = 1;
                            mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.GONE);
                            mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.GONE);
                            break;
                        case 2://报警
                            Constant.INIT_WORK_MODE = 2;
                            mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.VISIBLE);
                            mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.GONE);
                            break;
                        case 3:
                            Constant.INIT_WORK_MODE = 3;
                            mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.GONE);
                            mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.VISIBLE);
                            break;
                    }
                }
                break;
            case (byte) 0x84://电池电量
                // Stores the level and updates the same three views as initData. Visibility of
                // ivBattery is not changed here, so after an unsynced paint the top-bar icon stays
                // hidden until initData runs with IS_INIT set.
                if (srcdata.length == 2) {
                    switch (srcdata[1]) {
                        case 1:
                            Constant.INIT_BATTERY = 1;
                            ivBattery.setImageResource(Constant.STATEICON[0]);
                            mDataBing.ivBatteryIcon.setImageResource(Constant.BATTERYICON[0]);
                            mDataBing.tvBattery.setText("100%");
                            break;
                        case 2:
                            Constant.INIT_BATTERY = 2;
                            ivBattery.setImageResource(Constant.STATEICON[1]);
                            mDataBing.ivBatteryIcon.setImageResource(Constant.BATTERYICON[1]);
                            mDataBing.tvBattery.setText("80%");
                            break;
                        case 3:
                            Constant.INIT_BATTERY = 3;
                            ivBattery.setImageResource(Constant.STATEICON[2]);
                            mDataBing.ivBatteryIcon.setImageResource(Constant.BATTERYICON[2]);
                            mDataBing.tvBattery.setText("60%");
                            break;
                        case 4:
                            Constant.INIT_BATTERY = 4;
                            ivBattery.setImageResource(Constant.STATEICON[3]);
                            mDataBing.ivBatteryIcon.setImageResource(Constant.BATTERYICON[3]);
                            mDataBing.tvBattery.setText("40%");
                            break;
                        case 5:
                            Constant.INIT_BATTERY = 5;
                            ivBattery.setImageResource(Constant.STATEICON[4]);
                            mDataBing.ivBatteryIcon.setImageResource(Constant.BATTERYICON[4]);
                            mDataBing.tvBattery.setText("20%");
                            break;
                        case 6:
                            Constant.INIT_BATTERY = 6;
                            ivBattery.setImageResource(Constant.STATEICON[5]);
                            mDataBing.ivBatteryIcon.setImageResource(Constant.BATTERYICON[5]);
                            mDataBing.tvBattery.setText("0%");
                            break;
                    }
                }
                break;
            case (byte) 0x83://功率控制
                // Values 1 to 10 are stored unchanged; anything else leaves the previous power
                // setting.
                if (srcdata.length == 2) {
                    switch (srcdata[1]) {
                        case 1:
                            Constant.INIT_POWER_CONTROL = 1;
                            break;
                        case 2:
                            Constant.INIT_POWER_CONTROL = 2;
                            break;
                        case 3:
                            Constant.INIT_POWER_CONTROL = 3;
                            break;
                        case 4:
                            Constant.INIT_POWER_CONTROL = 4;
                            break;
                        case 5:
                            Constant.INIT_POWER_CONTROL = 5;
                            break;
                        case 6:
                            Constant.INIT_POWER_CONTROL = 6;
                            break;
                        case 7:
                            Constant.INIT_POWER_CONTROL = 7;
                            break;
                        case 8:
                            Constant.INIT_POWER_CONTROL = 8;
                            break;
                        case 9:
                            Constant.INIT_POWER_CONTROL = 9;
                            break;
                        case 10:
                            Constant.INIT_POWER_CONTROL = 10;
                            break;
                    }
                }
                break;
            case (byte) 0x82://激光模式
                // Values 1 to 5 are stored unchanged; other values are ignored.
                if (srcdata.length == 2) {
                    switch (srcdata[1]) {
                        case 1:
                            Constant.INIT_LASER_MODE = 1;
                            break;
                        case 2:
                            Constant.INIT_LASER_MODE = 2;
                            break;
                        case 3:
                            Constant.INIT_LASER_MODE = 3;
                            break;
                        case 4:
                            Constant.INIT_LASER_MODE = 4;
                            break;
                        case 5:
                            Constant.INIT_LASER_MODE = 5;
                            break;
                    }
                }
                break;
        }
    }

    /**
     * The remaining callbacks are required by BLECallback but have no effect on this screen.
     */
    @Override
    public void on_get_chara(BluetoothGattCharacteristic chara, String addr) {

    }

    @Override
    public void on_send_dat(BluetoothGattCharacteristic chara, int status, String addr) {

    }

    @Override
    public void on_send_timeout(byte[] cmdinfo, String addr) {

    }

    @Override
    public void on_update_device_list(BLEDeviceManager.BLE_UPDATE_LIST_TYPE type, String addr) {

    }
}
