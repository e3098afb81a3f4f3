/*
 * Shows a help screen with an expandable list and a top bar that reflects the Bluetooth
 * connection, battery level and work mode kept in static fields of Constant. Tapping the Bluetooth
 * icon marks the address as chosen in the device database. It then either disconnects, or starts a
 * scan with a 10 second timeout. When services are discovered, a sync dialog opens with a 3 second
 * timeout, and a received packet whose first byte is 1 ends that wait. The callback wrapper is
 * registered in initView and onResume and unregistered in onPause. ConnRunnable, posted on the
 * shared static handler, is the timeout path that closes the dialog and shows a failure toast.
 */
package com.ralrirex.futian.ui;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.ToastUtils;
import com.ralrirex.futian.R;
import com.ralrirex.futian.base.BaseBindingActivity;
import com.ralrirex.futian.databinding.ActivityHelpBinding;
import com.ralrirex.futian.util.Constant;
import com.ralrirex.futian.util.MyExtendableListViewAdapter;
import com.ralrirex.normalLib.BLECallback;
import com.ralrirex.normalLib.BLECallbackItem;
import com.ralrirex.normalLib.BLEDeviceManager;
import com.ralrirex.normalLib.DeviceBean;

public class HelpActivity extends BaseBindingActivity<ActivityHelpBinding> implements BLECallback {
    private ImageView ivBattery;
    private ImageView ivBlue;
    private ProgressDialog progressDialog = null;
    private boolean instruFlag = false, ques1 = false, ques2 = false, ques3 = false, ques4 = false, ques5 = false, ques6 = false;
    private MyExtendableListViewAdapter extendableListViewAdapter;
    /**
     * Static, so every instance of this activity shares it and it outlives each one; onDestroy
     * must remove this instance's pending runnable.
     */
    private static Handler mHandler = new Handler();
    /**
     * The single pending timeout; each new timeout first removes the previous one, so at most one
     * created here is queued at a time.
     */
    private ConnRunnable connRunnable;
    private String btAddr;
    private BLECallbackItem mBleCallback;


    @Override
    public void initView() {
        ivBattery = mDataBing.llTop.findViewById(R.id.iv_battery);
        ivBlue = mDataBing.llTop.findViewById(R.id.iv_blue);
        // The manager is given this wrapper rather than the activity, so the same object must be
        // passed to register and unregister.
        mBleCallback = new BLECallbackItem(this, mHandler);
        // Only this call guards against a null manager; every later getInstance call assumes one
        // exists.
        if (BLEDeviceManager.getInstance() != null)
            BLEDeviceManager.getInstance().API_register_BLE_callback(mBleCallback);
        // Passed on to BatteryActivity and used as the key for the database and disconnect calls
        // below.
        btAddr = getIntent().getStringExtra("btAddr");
        // Must run after ivBlue and ivBattery are looked up, since initData sets their images.
        initData();
        mDataBing.llTop.findViewById(R.id.iv_battery).setOnClickListener(v -> {
            // Without initialisation the battery icon is already hidden by initData, and a tap
            // does nothing.
            if (!Constant.IS_INIT)
                return;
            Intent intent = new Intent();
            intent.setClass(this, BatteryActivity.class);
            intent.putExtra("btAddr", btAddr);
            startActivity(intent);
        });
        mDataBing.llTop.findViewById(R.id.iv_blue).setOnClickListener(v -> {
            // 查询列表中是否有本条信息，若有，则更新
            if (BLEDeviceManager.getInstance().API_DB_device_is_item_exist(btAddr)) {
                BLEDeviceManager.getInstance().API_DB_device_update(BLEDeviceManager.TABLE_DBEAN_TYPE.TABLE_DBEAN_UPDATE_CHOOSE,
                    btAddr, "", 1, 0, 0, 0, 0, 0, 0,
                    0);
            } else {
                //没有则写入数据库
                DeviceBean bean = new DeviceBean();
                bean.btAddr = btAddr;
                // Both branches leave the device marked as chosen: an existing row is updated, and
                // a new one is inserted with isChoose set to 1.
                bean.isChoose = 1;
                BLEDeviceManager.getInstance().API_DB_device_insert_item(bean);
            }
            // The icon is not changed here; it changes later in on_connection_state_changed or
            // initData.
            if (BLEDeviceManager.getInstance().API_get_connect_state()) {
                BLEDeviceManager.getInstance().API_operate_device(BLEDeviceManager.BLE_OPT_TYPE.BLE_OPT_DISCONNECT_SINGLE, btAddr);
            } else {
                /* 开始扫描，准备重连 */
                BLEDeviceManager.getInstance().API_start_scan();
                // Drops any earlier timeout so that it cannot fire while this connection attempt
                // is still running.
                mHandler.removeCallbacks(connRunnable);
                // The text passed in selects the failure toast: connection_doing makes the
                // runnable show toast_msg3 after 10000 ms.
                connRunnable = new ConnRunnable(getResources().getString(R.string.connection_doing));
                mHandler.postDelayed(connRunnable, 10000L);
                // The dialog cannot be cancelled by the user, so it closes only through the
                // timeout, service discovery or a command 1 packet.
                initProgressDialog(this, getResources().getString(R.string.connection_doing));
            }
        });
        mDataBing.ivBack.setOnClickListener(v -> finish());
        extendableListViewAdapter = new MyExtendableListViewAdapter(getBaseContext());
        mDataBing.expandList.setAdapter(extendableListViewAdapter);
    }

    /**
     * Redraws the top bar from the connection state and Constant fields; it is called on create,
     * on resume, on timeout and on command 1.
     */
    private void initData() {
        if (BLEDeviceManager.getInstance().API_get_connect_state()) {
            ivBlue.setImageResource(R.drawable.blue_tooth_state);
        } else {
            ivBlue.setImageResource(R.drawable.blue_tooth);
        }
        if (!Constant.IS_INIT) {
            ivBattery.setVisibility(View.GONE);
            mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.GONE);
            mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.GONE);
        } else {
            ivBattery.setVisibility(View.VISIBLE);
            // Battery levels 1 to 6 map to STATEICON indices 0 to 5, so a level of 4 shows
            // STATEICON[3]; any other value leaves the previous image.
            switch (Constant.INIT_BATTERY) {
                case 1:
                    ivBattery.setImageResource(Constant.STATEICON[0]);
                    break;
                case 2:
                    ivBattery.setImageResource(Constant.STATEICON[1]);
                    break;
                case 3:
                    ivBattery.setImageResource(Constant.STATEICON[2]);
                    break;
                case 4:
                    ivBattery.setImageResource(Constant.STATEICON[3]);
                    break;
                case 5:
                    ivBattery.setImageResource(Constant.STATEICON[4]);
                    break;
                case 6:
                    ivBattery.setImageResource(Constant.STATEICON[5]);
                    break;
            }
            // Mode 1 hides both icons, 2 shows only the alarm and 3 shows only the lock; other
            // values leave visibility as it was.
            switch (Constant.INIT_WORK_MODE) {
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
                default:
                    break;
            }
        }
    }

    /**
     * Creates a new dialog on each call and stores it in progressDialog, so the field holds only
     * the latest one.
     */
    private void initProgressDialog(Context context, String msg) {
        progressDialog = new ProgressDialog(context,
            R.style.progressDialog);
        progressDialog.setMessage(msg);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * An inner class, so it can reach the activity's progressDialog, resources and initData when
     * the timeout fires.
     */
    class ConnRunnable implements Runnable {
        private String toast;

        public ConnRunnable(String toast) {
            this.toast = toast;
        }

        @Override
        public void run() {
            //关闭同步信息弹窗
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Refreshes the icons, so for example the Bluetooth icon falls back to disconnected if
            // no connection came up.
            initData();
            // Compares the stored text against resource strings: the sync text gives the
            // sync-failed toast, the connection text gives toast_msg3, and any other text shows
            // nothing.
            if (toast.equals(getResources().getString(R.string.tip_sync_info_doing))) {
                ToastUtils.showShort(getResources().getString(R.string.tip_sync_info_failed));
            } else if (toast.equals(getResources().getString(R.string.connection_doing))) {
                ToastUtils.showShort(getResources().getString(R.string.toast_msg3));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again because onPause unregisters. initData then redraws from Constant, whose
        // fields are shared with other screens.
        BLEDeviceManager.getInstance().API_register_BLE_callback(mBleCallback);
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Callbacks arriving while paused are not handled here; onResume redraws from whatever
        // Constant then holds.
        BLEDeviceManager.getInstance().API_unregister_BLE_callback(mBleCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static handler outlives this activity, so a pending timeout would otherwise run
        // against a destroyed screen.
        mHandler.removeCallbacks(connRunnable);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void on_connection_state_changed(BLEDeviceManager.BLE_STATE_TYPE eBleState, String BtAddr) {
        // Only these two states change this screen; all other states are ignored.
        switch (eBleState) {
            case BLE_STATE_DISCONNECT_ALL:
                ToastUtils.showShort(getResources().getString(R.string.bt_disconnection));
                ivBlue.setImageResource(R.drawable.blue_tooth);
                break;
            // Once services are found, any dialog is swapped for the sync dialog, and the wait
            // ends on a command 1 packet or after 3000 ms.
            case BLE_STATE_SERVICE_DISCOVER:
                ivBlue.setImageResource(R.drawable.blue_tooth_state);
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                initProgressDialog(this, getResources().getString(R.string.tip_sync_info_doing));
                // 同步信息超时处理
                mHandler.removeCallbacks(connRunnable);
                connRunnable = new ConnRunnable(getResources().getString(R.string.tip_sync_info_doing));
                mHandler.postDelayed(connRunnable, 3000L);
                break;
            default:
                break;
        }// end of switch


    }

    /**
     * This screen acts only on connection state and received data; the list, characteristic, send
     * and send-timeout callbacks are left empty.
     */
    @Override
    public void on_update_device_list(BLEDeviceManager.BLE_UPDATE_LIST_TYPE eBleListType, String BtAddr) {

    }

    @Override
    public void on_get_chara(BluetoothGattCharacteristic characteristic, String BtAddr) {

    }

    @Override
    public void on_recv_dat(BluetoothGattCharacteristic characteristic, String BtAddr) {
        byte[] recvMsg = characteristic.getValue();
        // first byte is the command code, second byte its value
        switch (recvMsg[0]) {
            // Command 1 completes the sync: it closes the dialog, cancels the pending timeout and
            // redraws the top bar from Constant.
            case 1:
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                mHandler.removeCallbacks(connRunnable);
                initData();
                break;
            // The cast is needed because 0x84 is 132, which is outside the signed byte range;
            // recvMsg[0] holds it as -124, and (byte) 0x84 matches that.
            case (byte) 0x84:
                // Status commands must be exactly two bytes; any other length is ignored, leaving
                // Constant unchanged.
                if (recvMsg.length != 2) {
                    break;
                }
                // Stores the level and sets the icon with the same 1 to 6 mapping as initData;
                // out-of-range values change nothing.
                switch (recvMsg[1]) {
                    case 1:
                        Constant.INIT_BATTERY = 1;
                        ivBattery.setImageResource(Constant.STATEICON[0]);
                        break;
                    case 2:
                        Constant.INIT_BATTERY = 2;
                        ivBattery.setImageResource(Constant.STATEICON[1]);
                        break;
                    case 3:
                        Constant.INIT_BATTERY = 3;
                        ivBattery.setImageResource(Constant.STATEICON[2]);
                        break;
                    case 4:
                        Constant.INIT_BATTERY = 4;
                        ivBattery.setImageResource(Constant.STATEICON[3]);
                        break;
                    case 5:
                        Constant.INIT_BATTERY = 5;
                        ivBattery.setImageResource(Constant.STATEICON[4]);
                        break;
                    case 6:
                        Constant.INIT_BATTERY = 6;
                        ivBattery.setImageResource(Constant.STATEICON[5]);
                        break;
                    default:
                        break;
                }
                break;
            // Laser mode 1 to 5 is stored only in Constant; nothing on this screen shows it.
            case (byte) 0x82:
                if (recvMsg.length != 2) {
                    break;
                }
                switch (recvMsg[1]) {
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
                    default:
                        break;
                }
                break;
            // Power control 1 to 10 is stored as received; other values are ignored.
            case (byte) 0x83:
                if (recvMsg.length != 2) {
                    break;
                }
                switch (recvMsg[1]) {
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
                    default:
                        break;
                }
                break;
            // Stores the work mode and applies the same alarm and lock visibility as initData, so
            // the bar updates without a full redraw.
            case (byte) 0x85:
                if (recvMsg.length != 2) {
                    break;
                }
                switch (recvMsg[1]) {
                    case 1:
                        Constant.INIT_WORK_MODE = 1;
                        mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.GONE);
                        mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.GONE);
                        break;
                    case 2:
                        Constant.INIT_WORK_MODE = 2;
                        mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.VISIBLE);
                        mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.GONE);
                        break;
                    case 3:
                        Constant.INIT_WORK_MODE = 3;
                        mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.GONE);
                        mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                break;
            // Receiver mode accepts only 1 or 2 and is stored without any change on screen.
            case (byte) 0x86:
                if (recvMsg.length != 2) {
                    break;
                }
                switch (recvMsg[1]) {
                    case 1:
                        Constant.INIT_RECEIVER_MODE = 1;
                        break;
                    case 2:
                        Constant.INIT_RECEIVER_MODE = 2;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void on_send_dat(BluetoothGattCharacteristic chara, int result, String BtAddr) {

    }

    @Override
    public void on_send_timeout(byte[] send_msg, String BtAddr) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_help;
    }

}
