/*
 * Shows and sets the laser power level of a Bluetooth LE device, next to top-bar icons for link
 * state, battery and work mode. Device state is kept in static fields of Constant: initData paints
 * the screen from them, releasing the seek bar sends a new level, and on_recv_dat writes incoming
 * values into both Constant and the views. A shared mHandler and the single connRunnable field act
 * as a timeout. Each connect or sync step removes the pending runnable, posts a new one and shows
 * a progress dialog. The dialog is closed by a reply whose first byte is 0x01, by a new connection
 * state, by the timeout or by onDestroy.
 */
package com.ralrirex.futian.ui;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.blankj.utilcode.util.ToastUtils;
import com.ralrirex.futian.R;
import com.ralrirex.futian.base.BaseBindingActivity;
import com.ralrirex.futian.databinding.ActivityPowerControlBinding;
import com.ralrirex.futian.util.Constant;
import com.ralrirex.normalLib.BLECallback;
import com.ralrirex.normalLib.BLECallbackItem;
import com.ralrirex.normalLib.BLEDeviceManager;
import com.ralrirex.normalLib.DeviceBean;

/**
 * Screen bound to activity_power_control; it is also the BLE listener, wrapped in mBleCallback and
 * handed to BLEDeviceManager.
 */
public class PowerControlActivity extends BaseBindingActivity<ActivityPowerControlBinding> implements BLECallback{
    /**
     * Link icon, set to blue_tooth_state while connected and to blue_tooth otherwise.
     */
    private ImageView ivBlue;
    /**
     * Battery icon, hidden until Constant.IS_INIT is true and then set from Constant.STATEICON.
     */
    private ImageView ivBattery;
    /**
     * Device address from the "btAddr" extra; it keys the database row, the connect and disconnect
     * calls, and every send.
     */
    private String btAddr;
    /**
     * The same wrapper instance must be passed to register and unregister, so it is created once
     * and kept.
     */
    private BLECallbackItem mBleCallback;
    /**
     * Reused two-byte command: index 0 holds the command byte and index 1 holds the level code
     * built in onStopTrackingTouch.
     */
    private byte[] send_data = new byte[2];
    /**
     * Static, so every instance of this activity posts to one handler;
     * removeCallbacks(connRunnable) only cancels the runnable this instance last posted.
     */
    private static Handler mHandler = new Handler();
    /**
     * Null when no dialog was created, and reset to null after most dismissals so the isShowing
     * checks stay cheap.
     */
    private ProgressDialog progressDialog = null;
    /**
     * The one pending timeout; the old runnable is removed before a new one is posted, so at most
     * one of this instance's timeouts waits at a time.
     */
    private ConnRunnable connRunnable;
    /**
     * HTML text for tvLaser, rebuilt by the slider listener, initData and the 0x83 branch.
     */
    private String power = null;
    /**
     * Percentage from the last slider release, from 10 to 100.
     */
    private int progress;


    @Override
    public int getLayoutId() {
        return R.layout.activity_power_control;
    }

    @Override
    public void initView() {
        // The status icons live inside the included top bar llTop, so they are looked up there
        // rather than through the binding.
        ivBattery = mDataBing.llTop.findViewById(R.id.iv_battery);
        ivBlue = mDataBing.llTop.findViewById(R.id.iv_blue);
        btAddr = getIntent().getStringExtra("btAddr");
        //注册蓝牙回调
        mBleCallback = new BLECallbackItem(this,mHandler);
        // Registration is skipped here if no manager instance exists yet; onResume registers again
        // anyway.
        if (BLEDeviceManager.getInstance() != null) {
            BLEDeviceManager.getInstance().API_register_BLE_callback(mBleCallback);
        }
        initData();
        // Battery details open only after initialization, with the same address passed on to
        // BatteryActivity.
        mDataBing.llTop.findViewById(R.id.iv_battery).setOnClickListener(view->{
            if (!Constant.IS_INIT){
                return;
            }
            Intent intent = new Intent();
            intent.setClass(PowerControlActivity.this,BatteryActivity.class);
            intent.putExtra("btAddr",btAddr);
            startActivity(intent);
        });
        mDataBing.llTop.findViewById(R.id.iv_blue).setOnClickListener(view->{
            // First marks this device as chosen in the database: an existing row gets its choose
            // flag set to 1 through the update call, otherwise a new bean with isChoose 1 is
            // inserted.
            if (BLEDeviceManager.getInstance().API_DB_device_is_item_exist(btAddr)){
                BLEDeviceManager.getInstance().API_DB_device_update(BLEDeviceManager.TABLE_DBEAN_TYPE.TABLE_DBEAN_UPDATE_CHOOSE,
                        btAddr, "", 1, 0, 0,0, 0, 0, 0, 0);
            }else{
                DeviceBean bean = new DeviceBean();
                bean.btAddr = btAddr;
                bean.isChoose = 1;
                BLEDeviceManager.getInstance().API_DB_device_insert_item(bean);
            }
            // The icon toggles the link: when connected it disconnects this one device; otherwise
            // it starts a scan and waits for service discovery.
            if (BLEDeviceManager.getInstance().API_get_connect_state()) {
                BLEDeviceManager.getInstance().API_operate_device(BLEDeviceManager.BLE_OPT_TYPE.BLE_OPT_DISCONNECT_SINGLE,btAddr);
            } else {
                BLEDeviceManager.getInstance().API_start_scan();
                // The old timeout is cancelled before the new one is posted, so it cannot fire
                // later with a stale message.
                mHandler.removeCallbacks(connRunnable);
                connRunnable = new ConnRunnable(getResources().getString(R.string.connection_doing));
                // If no service discovery arrives within 10000 ms, ConnRunnable closes the dialog
                // and shows toast_msg3.
                mHandler.postDelayed(connRunnable,10000);
                initProgressDialog(PowerControlActivity.this,getResources().getString(R.string.connection_doing));
            }
        });
        mDataBing.searchBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Slider positions 0 to 9 map to 10% to 100%; for example, position 4 gives (4 +
                // 1) * 10 = 50%. Only the label changes while dragging, and nothing is sent until
                // the touch ends.
                power = getResources().getString(R.string.laser_light) + "  " + "<small>" + (progress + 1) * 10 + "%" +"</small>"+ "</font>";
                mDataBing.tvLaser.setText(Html.fromHtml(power));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The level code is 11 minus the percentage divided by ten: 30% gives 0x08, 100%
                // gives 0x01 and 10% gives 0x0A. This is the inverse of the mapping in initData
                // and in the 0x83 branch.
                progress = (seekBar.getProgress() + 1) * 10;
                // Command byte 0x03 marks a power-level write; on_recv_dat reads power values back
                // under 0x83.
                send_data[0] = (byte) 0x03;
                if (progress == 10) {
                    send_data[1] = 0x0a;
                } else if (progress == 20) {
                    send_data[1] = 0x09;
                } else if (progress == 30) {
                    send_data[1] = 0x08;
                } else if (progress == 40) {
                    send_data[1] = 0x07;
                } else if (progress == 50) {
                    send_data[1] = 0x06;
                } else if (progress == 60) {
                    send_data[1] = 0x05;
                } else if (progress == 70) {
                    send_data[1] = 0x04;
                } else if (progress == 80) {
                    send_data[1] = 0x03;
                } else if (progress == 90) {
                    send_data[1] = 0x02;
                } else if (progress == 100) {
                    send_data[1] = 0x01;
                }
                // The checks run after send_data is filled, but on either early return nothing is
                // sent and Constant keeps its old values.
                if (!BLEDeviceManager.getInstance().API_get_connect_state()){
                    ToastUtils.showShort(getResources().getString(R.string.bt_disconnection));
                    return;
                }
                // While the receiver mode reported under 0x86 is 2, level changes are refused with
                // toast_msg1.
                if (Constant.INIT_RECEIVER_MODE == 0x02){
                    ToastUtils.showShort(getResources().getString(R.string.toast_msg1));
                    return;
                }
                // Constant is updated before the device answers, so initData shows the new level
                // on the next resume even if no reply arrives.
                Constant.ORDER = send_data[0];
                Constant.INIT_POWER_CONTROL = send_data[1];
                BLEDeviceManager.getInstance().API_send_data_repeat(btAddr, send_data, 3);
            }

        });
        mDataBing.ivBack.setOnClickListener(view->{
            finish();
        });
    }

    /**
     * Repaints every status view from Constant; it is called from initView, onResume, on a 0x01
     * reply and when the timeout fires.
     */
    private void initData() {
        //蓝牙已连接
        if (BLEDeviceManager.getInstance().API_get_connect_state()){
            ivBlue.setImageResource(R.drawable.blue_tooth_state);
        }else{
            ivBlue.setImageResource(R.drawable.blue_tooth);
        }
        //初始化状态为关
        if (!Constant.IS_INIT){
            // When not initialized, the battery, lock and alarm icons are hidden, while the slider
            // and laser label keep whatever they last showed.
            ivBattery.setVisibility(View.GONE);
            mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.GONE);
            mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.GONE);
        }else{
            ivBattery.setVisibility(View.VISIBLE);
            //电池电量
            switch (Constant.INIT_BATTERY){
                case 0x01:
                    ivBattery.setImageResource(Constant.STATEICON[0]);
                    break;
                case 0x02:
                    ivBattery.setImageResource(Constant.STATEICON[1]);
                    break;
                case 0x03:
                    ivBattery.setImageResource(Constant.STATEICON[2]);
                    break;
                case 0x04:
                    ivBattery.setImageResource(Constant.STATEICON[3]);
                    break;
                case 0x05:
                    ivBattery.setImageResource(Constant.STATEICON[4]);
                    break;
                case 0x06:
                    ivBattery.setImageResource(Constant.STATEICON[5]);
                    break;
            }
            //工作模式
            switch (Constant.INIT_WORK_MODE){
                case 0x01:
                    mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.GONE);
                    mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.GONE);
                    break;
                case 0x02:
                    mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.VISIBLE);
                    mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.GONE);
                    break;
                case 0x03:
                    mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.GONE);
                    mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.VISIBLE);
                    break;
            }
            //功率控制
            switch (Constant.INIT_POWER_CONTROL){
                case 0x01:
                    power = getResources().getString(R.string.laser_light) + "<small>" +"  100%" +"</small>"+"</font>";
                    mDataBing.searchBar.setProgress(9);
                    break;
                case 0x02:
                    power = getResources().getString(R.string.laser_light) + "<small>" +"  90%" +"</small>"+"</font>";
                    mDataBing.searchBar.setProgress(8);
                    break;
                case 0x03:
                    power = getResources().getString(R.string.laser_light) +  "<small>" +"  80%"+"</small>" +"</font>";
                    mDataBing.searchBar.setProgress(7);
                    break;
                case 0x04:
                    power = getResources().getString(R.string.laser_light) + "<small>" + "  70%" + "</small>" + "</font>";
                    mDataBing.searchBar.setProgress(6);
                    break;
                case 0x05:
                    power = getResources().getString(R.string.laser_light) + "<small>" +"  60%"+"</small>" +"</font>";
                    mDataBing.searchBar.setProgress(5);
                    break;
                case 0x06:
                    power = getResources().getString(R.string.laser_light) + "<small>" +"  50%"+"</small>"+"</font>";
                    mDataBing.searchBar.setProgress(4);
                    break;
                case 0x07:
                    power = getResources().getString(R.string.laser_light) + "<small>" + "  40%"+"</small>" +"</font>";
                    mDataBing.searchBar.setProgress(3);
                    break;
                case 0x08:
                    power = getResources().getString(R.string.laser_light) + "<small>" + "  30%"+"</small>" + "</font>";
                    mDataBing.searchBar.setProgress(2);
                    break;
                case 0x09:
                    power = getResources().getString(R.string.laser_light) + "<small>" +  "  20%"+"</small>" +"</font>";
                    mDataBing.searchBar.setProgress(1);
                    break;
                case 0x0A:
                    power = getResources().getString(R.string.laser_light) + "<small>" + "  10%"+"</small>" +"</font>";
                    mDataBing.searchBar.setProgress(0);
                    break;
            }
            mDataBing.tvLaser.setText(Html.fromHtml(power));
        }
    }
    /***
     * 初始化等待弹框
     *
     * @param msg 等待显示的信息
     */
    private void initProgressDialog(Context context,String msg) {
        // The dialog cannot be cancelled by touch or back, so only code closes it: a reply, a
        // state change, ConnRunnable or onDestroy.
        progressDialog = new ProgressDialog(context,R.style.progressDialog);
        progressDialog.setMessage(msg);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registers again because onPause unregisters, then repaints, since Constant may have
        // changed while this screen was in the background.
        BLEDeviceManager.getInstance().API_register_BLE_callback(mBleCallback);
        initData();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here stops BLE events from updating views while the screen is not in the
        // foreground.
        BLEDeviceManager.getInstance().API_unregister_BLE_callback(mBleCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending timeout so it cannot run after the activity is gone, and dismisses
        // any open dialog so its window is not leaked.
        mHandler.removeCallbacks(connRunnable);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void on_update_device_list(BLEDeviceManager.BLE_UPDATE_LIST_TYPE type, String address) {

    }
    @Override
    public void on_connection_state_changed(BLEDeviceManager.BLE_STATE_TYPE newState, String address) {
        // Only a full disconnect and service discovery are handled; every other state is ignored.
        switch (newState) {
            //断开连接
            case BLE_STATE_DISCONNECT_ALL:
                // On disconnect, a toast is shown and the icon is reset, while any open dialog and
                // pending timeout are left to run out.
                ToastUtils.showShort(getResources().getString(R.string.bt_disconnection));
                ivBlue.setImageResource(R.drawable.blue_tooth);
                break;
            case BLE_STATE_SERVICE_DISCOVER:
                // Discovery ends the connect phase: the connect dialog is swapped for a sync
                // dialog, and a 3000 ms timeout under the sync message is armed.
                ivBlue.setImageResource(R.drawable.blue_tooth_state);
                if (progressDialog!= null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                initProgressDialog(PowerControlActivity.this,getResources().getString(R.string.tip_sync_info_doing));
                mHandler.removeCallbacks(connRunnable);
                connRunnable = new ConnRunnable(getResources().getString(R.string.tip_sync_info_doing));
                // If no reply with first byte 0x01 arrives in time, ConnRunnable shows
                // tip_sync_info_failed.
                mHandler.postDelayed(connRunnable,3000);
                break;
            default:
                break;
        }
    }
    @Override
    public void on_get_chara(BluetoothGattCharacteristic chara, String address) {

    }
    @Override
    public void on_recv_dat(BluetoothGattCharacteristic chara, String address) {
        // The first byte selects the branch. In each status branch the second byte carries the
        // value, and only exactly two-byte packets are applied.
        byte[] buf = chara.getValue();
        switch (buf[0]) {
            //操作应答
            case 0x01:
                // A 0x01 reply ends any wait: it closes the dialog, cancels the timeout and
                // repaints from Constant.
                if (progressDialog!= null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                mHandler.removeCallbacks(connRunnable);
                initData();
                break;
            //工作模式注册
            case (byte) 0x85:
                // Packets of any other length are ignored, and unknown values in the second byte
                // change nothing.
                if (buf.length == 2) {
                    switch (buf[1]) {
                        case (byte) 0x01:
                            Constant.INIT_WORK_MODE = 1;
                            mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.GONE);
                            mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.GONE);
                            break;
                        case (byte) 0x02:
                            Constant.INIT_WORK_MODE = 2;
                            mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.VISIBLE);
                            mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.GONE);
                            break;
                        case (byte) 0x03:
                            Constant.INIT_WORK_MODE = 3;
                            mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.GONE);
                            mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.VISIBLE);
                            break;
                    }
                }
                break;
            //接收模式注册
            case (byte) 0x86:
                if (buf.length == 2) {
                    // Stored only; the slider's send guard reads this value.
                    switch (buf[1]) {
                        case (byte) 0x01:
                            Constant.INIT_RECEIVER_MODE = 1;
                            break;
                        case (byte) 0x02:
                            Constant.INIT_RECEIVER_MODE = 2;
                            break;
                    }
                }
                break;
            //激光模式注册
            case (byte) 0x82:
                if (buf.length == 2) {
                    // Stored only; this screen shows no laser mode.
                    switch (buf[1]) {
                        case (byte) 0x01:
                            Constant.INIT_LASER_MODE = 1;
                            break;
                        case (byte) 0x02:
                            Constant.INIT_LASER_MODE = 2;
                            break;
                        case (byte) 0x03:
                            Constant.INIT_LASER_MODE = 3;
                            break;
                        case (byte) 0x04:
                            Constant.INIT_LASER_MODE = 4;
                            break;
                        case (byte) 0x05:
                            Constant.INIT_LASER_MODE = 5;
                            break;
                    }
                }
                break;
            //功率控制注册
            case (byte) 0x83:
                if (buf.length == 2) {
                    // This uses the same code-to-position mapping as initData. setProgress can
                    // also trigger onProgressChanged when the position moves, and the setText that
                    // follows sets the label format. A programmatic move never sends a command,
                    // because sending happens only in onStopTrackingTouch.
                    switch (buf[1]) {
                        case 0x01:
                            Constant.INIT_POWER_CONTROL = 1;
                            mDataBing.searchBar.setProgress(9);
                            power = getResources().getString(R.string.laser_light) + "<small>" + "  100%" +"</small>"+  "</font>";
                            mDataBing.tvLaser.setText(Html.fromHtml(power));
                            break;
                        case 0x02:
                            Constant.INIT_POWER_CONTROL = 2;
                            mDataBing.searchBar.setProgress(8);
                            power = getResources().getString(R.string.laser_light) + "<small>" +"  90%" +"</small>"+  "</font>";
                            mDataBing.tvLaser.setText(Html.fromHtml(power));
                            break;
                        case 0x03:
                            Constant.INIT_POWER_CONTROL = 3;
                            mDataBing.searchBar.setProgress(7);
                            power = getResources().getString(R.string.laser_light) +  "<small>" +"  80%"+"</small>" +"</font>";
                            mDataBing.tvLaser.setText(Html.fromHtml(power));
                            break;
                        case 0x04:
                            Constant.INIT_POWER_CONTROL = 4;
                            mDataBing.searchBar.setProgress(6);
                            power = getResources().getString(R.string.laser_light) + "<small>" + "  70%" + "</small>" + "</font>";
                            mDataBing.tvLaser.setText(Html.fromHtml(power));
                            break;
                        case 0x05:
                            Constant.INIT_POWER_CONTROL = 5;
                            mDataBing.searchBar.setProgress(5);
                            power = getResources().getString(R.string.laser_light) + "<small>" +"  60%"+"</small>" +"</font>";
                            mDataBing.tvLaser.setText(Html.fromHtml(power));
                            break;
                        case 0x06:
                            Constant.INIT_POWER_CONTROL = 6;
                            mDataBing.searchBar.setProgress(4);
                            power = getResources().getString(R.string.laser_light) + "<small>" +"  50%"+"</small>"+"</font>";
                            mDataBing.tvLaser.setText(Html.fromHtml(power));
                            break;
                        case 0x07:
                            Constant.INIT_POWER_CONTROL = 7;
                            mDataBing.searchBar.setProgress(3);
                            power = getResources().getString(R.string.laser_light) + "<small>" + "  40%"+"</small>" +"</font>";
                            mDataBing.tvLaser.setText(Html.fromHtml(power));
                            break;
                        case 0x08:
                            Constant.INIT_POWER_CONTROL = 8;
                            mDataBing.searchBar.setProgress(2);
                            power = getResources().getString(R.string.laser_light) + "<small>" + "  30%"+"</small>" + "</font>";
                            mDataBing.tvLaser.setText(Html.fromHtml(power));
                            break;
                        case 0x09:
                            Constant.INIT_POWER_CONTROL = 9;
                            mDataBing.searchBar.setProgress(1);
                            power = getResources().getString(R.string.laser_light) + "<small>" +  "  20%"+"</small>" +"</font>";
                            mDataBing.tvLaser.setText(Html.fromHtml(power));
                            break;
                        case 0x0A:
                            Constant.INIT_POWER_CONTROL = 10;
                            mDataBing.searchBar.setProgress(0);
                            power = getResources().getString(R.string.laser_light) + "<small>" + "  10%"+"</small>" +"</font>";
                            mDataBing.tvLaser.setText(Html.fromHtml(power));
                            break;
                    }
                }
                break;
            //电量注册
            case (byte) 0x84:
                if (buf.length == 2) {
                    // Codes 1 to 6 are stored and shown as STATEICON entries 0 to 5, matching
                    // initData.
                    switch (buf[1]) {
                        case 0x01:
                            Constant.INIT_BATTERY = 1;
                            ivBattery.setImageResource(Constant.STATEICON[0]);
                            break;
                        case 0x02:
                            Constant.INIT_BATTERY = 2;
                            ivBattery.setImageResource(Constant.STATEICON[1]);
                            break;
                        case 0x03:
                            Constant.INIT_BATTERY = 3;
                            ivBattery.setImageResource(Constant.STATEICON[2]);
                            break;
                        case 0x04:
                            Constant.INIT_BATTERY = 4;
                            ivBattery.setImageResource(Constant.STATEICON[3]);
                            break;
                        case 0x05:
                            Constant.INIT_BATTERY = 5;
                            ivBattery.setImageResource(Constant.STATEICON[4]);
                            break;
                        case 0x06:
                            Constant.INIT_BATTERY = 6;
                            ivBattery.setImageResource(Constant.STATEICON[5]);
                            break;
                    }
                }
                break;
        }
    }
    @Override
    public void on_send_timeout(byte[] data, String address) {

    }
    @Override
    public void on_send_dat(BluetoothGattCharacteristic chara, int result, String address) {

    }
    /**
     * Timeout action: the message it was built with decides which failure toast it shows.
     */
    class ConnRunnable implements Runnable {
        private String toast;

        public ConnRunnable(String toast) {
            this.toast = toast;
        }

        @Override
        public void run() {
            // The dialog is closed and the screen repainted first, so the views reflect Constant
            // even when the wait failed.
            if (progressDialog!= null&&progressDialog.isShowing()){
                progressDialog.dismiss();
                progressDialog = null;
            }
            initData();
            // Picks the toast by comparing the stored message with the resource strings: the sync
            // message gives tip_sync_info_failed, the connect message gives toast_msg3, and any
            // other message gives no toast.
            if (toast.equals(getResources().getString(R.string.tip_sync_info_doing))) {
                ToastUtils.showShort(getResources().getString(R.string.tip_sync_info_failed));
            }else if (toast.equals(getResources().getString(R.string.connection_doing))){
                ToastUtils.showShort(getResources().getString(R.string.toast_msg3));
            }
        }
    }
}
