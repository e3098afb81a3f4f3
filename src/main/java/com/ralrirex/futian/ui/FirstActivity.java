/*
 * Runs the main screen for one Bluetooth device: it connects or scans, asks the device for its
 * status, and shows battery, alarm, lock and power-control state before opening feature screens.
 * initView reads the address and registers a BLECallbackItem built with the shared handler. If
 * already connected it sends the 0x01 status request; otherwise it scans under a 5-second
 * ConnRunnable timeout. Replies reach on_recv_dat, which stores each field in static Constant
 * fields that other screens and later visits read. initData redraws the icons from those fields on
 * every resume. One progressDialog field is shared by the connect and sync prompts, so each new
 * prompt overwrites the reference held by the last.
 */
package com.ralrirex.futian.ui;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.ToastUtils;
import com.nevermore.oceans.global.account.AccountHelper;
import com.ralrirex.futian.R;
import com.ralrirex.futian.base.BaseBindingActivity;
import com.ralrirex.futian.databinding.ActivityFirstBinding;
import com.ralrirex.futian.util.Constant;
import com.ralrirex.normalLib.BLECallback;
import com.ralrirex.normalLib.BLECallbackItem;
import com.ralrirex.normalLib.BLEDeviceManager;
import com.ralrirex.normalLib.DeviceBean;

public class FirstActivity extends BaseBindingActivity<ActivityFirstBinding> implements BLECallback {
    /**
     * Device address from the intent extra "btAddr". It is the target of every send and database
     * update here and is passed on to each child screen.
     */
    private String btAddr;
    /**
     * Static, so every instance of this screen shares it. onDestroy clears all of its pending
     * callbacks and messages, including timers another instance may have posted.
     */
    private static Handler mHandler = new Handler();
    /**
     * The timeout that is currently pending. It is replaced before each repost and removed once a
     * full status reply arrives, so no failure toast follows a successful sync.
     */
    private ConnRunnable connRunnable;
    /**
     * Holds only the latest dialog. Timeout code checks this field, not the dialog it started
     * with, so it closes whatever dialog is current when it fires.
     */
    private ProgressDialog progressDialog = null;//进度条提示框
    /**
     * True only between onResume and onPause. It decides whether a service-discovery event may
     * open the sync prompt.
     */
    private boolean isShowFlag = false;
    private ImageView ivBattery;
    private ImageView ivBlue;
    /**
     * Status request. The device answers with an 8-byte frame whose first byte is 0x01.
     */
    private byte[] send_data = {0x01};
    /**
     * Kept so onDestroy can unregister the same object that was registered.
     */
    private BLECallbackItem mBleCallback;

    /**
     * <p>name       : initView
     * <p>description: 初始化界面
     */
    @Override
    public void initView() {

        // Both icons live inside the llTop header and are looked up there, not on the root
        // binding.
        ivBattery = mDataBing.llTop.findViewById(R.id.iv_battery);
        ivBlue = mDataBing.llTop.findViewById(R.id.iv_blue);

        btAddr = getIntent().getStringExtra("btAddr");

        //注册回调
        mBleCallback = new BLECallbackItem(this, mHandler);
        if (null != BLEDeviceManager.getInstance()) {
            BLEDeviceManager.getInstance().API_register_BLE_callback(mBleCallback);

            // Already connected: ORDER is set to 0x01 so on_recv_dat can stop the repeat when a
            // reply with that first byte arrives. The request is sent with a repeat count of 3
            // behind a 3-second dialog.
            if (BLEDeviceManager.getInstance().API_get_connect_state()) {
                ivBlue.setImageResource(R.drawable.blue_tooth_state);
                Constant.ORDER = 0x01;
                BLEDeviceManager.getInstance().API_send_data_repeat(btAddr, send_data, 3);
                initProgressDlg(getResources().getString(R.string.tip_sync_info_doing));
            } else {
                // Not connected: the dialog from initProgressDialog has no timer of its own. The
                // ConnRunnable posted for 5000 ms closes it, unless service discovery replaces it
                // first.
                ivBlue.setImageResource(R.drawable.blue_tooth);//蓝牙断开
                connRunnable = new ConnRunnable(getResources().getString(R.string.connection_doing));
                mHandler.removeCallbacks(connRunnable);
                mHandler.postDelayed(connRunnable, 5000);
                initProgressDialog(this, getResources().getString(R.string.connection_doing));
                BLEDeviceManager.getInstance().API_start_scan();
            }

        }

        //设备设置
        mDataBing.tvFuntion1.setOnClickListener(view -> {
            // Device settings are gated in order: a live connection, then a completed sync, then a
            // customer byte of exactly 0x01.
            if (!BLEDeviceManager.getInstance().API_get_connect_state()) {
                ToastUtils.showShort(getResources().getString(R.string.bt_disconnection));
                return;
            }
            // If not synced yet, the click starts a new sync and does not navigate. The user must
            // tap again once the reply has arrived.
            if (!Constant.IS_INIT) {
                BLEDeviceManager.getInstance().API_send_data_repeat(btAddr, send_data, 3);
                initProgressDlg(getResources().getString(R.string.tip_sync_info_doing));
                return;
            }
            if (Constant.INIT_CUSTOMER != 0x01) {
                ToastUtils.showShort(getResources().getString(R.string.toast_info));
                return;
            } else {
                Intent intent = new Intent();
                intent.setClass(this, FunctionActivity.class);
                intent.putExtra("btAddr", btAddr);
                // Child screens get the same address and are all started with request code 1000.
                startActivityForResult(intent, 1000);
            }
        });

        //电源控制
        mDataBing.tvFuntion2.setOnClickListener(view -> {
            // Power control uses the same connection and sync gates as device settings.
            if (!BLEDeviceManager.getInstance().API_get_connect_state()) {
                ToastUtils.showShort(getResources().getString(R.string.bt_disconnection));
                return;
            }
            if (!Constant.IS_INIT) {
                BLEDeviceManager.getInstance().API_send_data_repeat(btAddr, send_data, 3);
                initProgressDlg(getResources().getString(R.string.tip_sync_info_doing));
                return;
            }
            // The receiver-mode check comes before the customer check. Receiver mode 0x02 or
            // product 0x07 blocks the screen, and these are the same two cases in which initData
            // and on_recv_dat grey out this button.
            if (Constant.INIT_RECEIVER_MODE == 0x02) {
                ToastUtils.showShort(getResources().getString(R.string.toast_msg1));
                return;
            } else if (Constant.INIT_CUSTOMER != 0x01) {
                ToastUtils.showShort(getResources().getString(R.string.toast_info));
                return;
            } else if (Constant.INIT_PRODUCT == 0x07) {
                ToastUtils.showShort(getResources().getString(R.string.toast_msg2));
                return;
            }

            Intent intent = new Intent();
            intent.setClass(this, PowerControlActivity.class);
            intent.putExtra("btAddr", btAddr);
            startActivityForResult(intent, 1000);
        });

        //设置
        mDataBing.tvFuntion3.setOnClickListener(view -> {
            // Settings and help open with no connection or sync check.
            Intent intent = new Intent();
            intent.setClass(this, SettingsActivity.class);
            intent.putExtra("btAddr", btAddr);
            startActivityForResult(intent, 1000);
        });

        //帮助
        mDataBing.tvFuntion4.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(this, HelpActivity.class);
            intent.putExtra("btAddr", btAddr);
            startActivityForResult(intent, 1000);
        });

        //连接和断开
        mDataBing.llTop.findViewById(R.id.iv_blue).setOnClickListener(view -> {
            //数据库查看
            if (BLEDeviceManager.getInstance().API_DB_device_is_item_exist(btAddr)) {
                // Before toggling, the device is marked as chosen in the database: an existing row
                // is updated with 1 in the choose slot, and a new row is inserted with isChoose =
                // 1. The service-discovery path later writes 2 to that slot.
                BLEDeviceManager.getInstance().API_DB_device_update(BLEDeviceManager.TABLE_DBEAN_TYPE.TABLE_DBEAN_UPDATE_CHOOSE, btAddr, "", 1, 0, 0, 0, 0, 0, 0, 0);
            } else {
                DeviceBean deviceBean = new DeviceBean();
                deviceBean.btAddr = btAddr;
                deviceBean.isChoose = 1;
                BLEDeviceManager.getInstance().API_DB_device_insert_item(deviceBean);
            }
            // Tapping the Bluetooth icon while connected disconnects this address. Otherwise it
            // starts a scan.
            if (BLEDeviceManager.getInstance().API_get_connect_state()) {
                BLEDeviceManager.getInstance().API_operate_device(BLEDeviceManager.BLE_OPT_TYPE.BLE_OPT_DISCONNECT_SINGLE, btAddr);
            } else {
                BLEDeviceManager.getInstance().API_start_scan();
                // The pending timeout is removed before a new one is made, so repeated taps leave
                // only one 5-second timer.
                mHandler.removeCallbacks(connRunnable);
                connRunnable = new ConnRunnable(getResources().getString(R.string.connection_doing));
                mHandler.postDelayed(connRunnable, 5000);
                initProgressDialog(this, getResources().getString(R.string.connection_doing));
            }
        });

        //电池查询
        mDataBing.llTop.findViewById(R.id.iv_battery).setOnClickListener(view -> {
            // The battery screen opens only after a sync; before that the tap is ignored without a
            // message.
            if (!Constant.IS_INIT) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(this, BatteryActivity.class);
            intent.putExtra("btAddr", btAddr);
            startActivityForResult(intent, 1000);
        });

        mDataBing.ivBack.setOnClickListener(view -> finish());
    }

    /**
     * Shows the prompt only while connected; otherwise it shows a toast and no dialog. An
     * anonymous 3-second check then closes any dialog still showing. If this prompt carried the
     * sync text, the check also shows the failure toast and calls initData, which hides the status
     * icons while IS_INIT is false.
     */
    private void initProgressDlg(String toast) {
        if (!BLEDeviceManager.getInstance().API_get_connect_state()) {
            ToastUtils.showShort(getResources().getString(R.string.bt_disconnection));
            return;
        }
        progressDialog = new ProgressDialog(this, R.style.progressDialog);
        progressDialog.setMessage(toast);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        //3s后若提示框仍在显示则关闭
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After a successful reply the field is already null, so the check does nothing.
                // It cannot be cancelled by itself; only onDestroy clears it.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    // The follow-up toast is chosen by comparing the message text with the sync
                    // string resource.
                    if (toast.equals(getResources().getString(R.string.tip_sync_info_doing))) {
                        ToastUtils.showShort(getResources().getString(R.string.tip_sync_info_failed));
                        initData();
                    } else {
                        ToastUtils.showShort(getResources().getString(R.string.toast_msg3));
                    }
                }
            }
        }, 3000);
    }

    /**
     * <p>name       : initProgressDialog
     * <p>description: 搜索提示框
     */

    private void initProgressDialog(Context context, String message) {
        // Unlike initProgressDlg, this shows the dialog even when disconnected and sets no
        // timeout. Closing it is left to ConnRunnable or to a status reply.
        progressDialog = new ProgressDialog(context, R.style.progressDialog);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    //进入页面时的初始化
    private void initData() {
        // Until a sync succeeds, the battery, lock and alarm icons are hidden. The battery icon
        // becomes visible again only once IS_INIT is true.
        if (!Constant.IS_INIT) {

            ivBattery.setVisibility(View.GONE);
            mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.GONE);
            mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.GONE);

            return;
        }

        ivBattery.setVisibility(View.VISIBLE);

        // Battery levels 1 to 6 pick STATEICON[level - 1]; for example, 0x04 shows STATEICON[3].
        // Any other value keeps the previous image.
        switch (Constant.INIT_BATTERY) {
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
            default:
                break;

        }

        // Work mode 1 hides both icons, 2 shows only the alarm, and 3 shows only the lock. Other
        // values leave visibility as it was.
        switch (Constant.INIT_WORK_MODE) {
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
            default:
                break;

        }

        // Greys out the power-control button in exactly the cases its click handler refuses, and
        // restores the normal icon and black text otherwise.
        if (Constant.INIT_RECEIVER_MODE == 0x02 || Constant.INIT_PRODUCT == 0x07) {
            Drawable drawable = getResources().getDrawable(R.drawable.power_control_normal);
            mDataBing.tvFuntion2.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            mDataBing.tvFuntion2.setTextColor(getResources().getColor(R.color.color_999999));
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.power_control);
            mDataBing.tvFuntion2.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            mDataBing.tvFuntion2.setTextColor(getResources().getColor(R.color.color_000000));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The BLE callback stays registered while paused, so Constant may have changed in the
        // meantime. Redrawing here shows the latest stored state.
        isShowFlag = true;
        initData();

    }

    @Override
    protected void onPause() {
        super.onPause();
        isShowFlag = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the callback, drops every pending timer on the shared handler, and closes
        // any open dialog.
        BLEDeviceManager.getInstance().API_unregister_BLE_callback(mBleCallback);
        mHandler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void on_update_device_list(BLEDeviceManager.BLE_UPDATE_LIST_TYPE ble_update_list_type, String bt_addr) {

    }

    @Override
    public void on_connection_state_changed(BLEDeviceManager.BLE_STATE_TYPE ble_state_type, String bt_addr) {
        // Only two connection events are handled; all others are ignored.
        switch (ble_state_type) {
            // A full disconnect clears IS_INIT and zeroes every stored status field. As a result,
            // initData hides the status icons and the buttons start a new sync instead of
            // navigating.
            case BLE_STATE_DISCONNECT_ALL:
                ToastUtils.showShort(getResources().getString(R.string.bt_disconnection));
                ivBlue.setImageResource(R.drawable.blue_tooth);
                Constant.IS_INIT = false;
                Constant.INIT_LASER_MODE = 0x00;
                Constant.INIT_BATTERY = 0x00;
                Constant.INIT_WORK_MODE = 0x00;
                Constant.INIT_RECEIVER_MODE = 0x00;
                Constant.INIT_POWER_CONTROL = 0x00;
                Constant.INIT_PRODUCT = 0x00;
                Constant.INIT_CUSTOMER = 0x00;
                break;
            case BLE_STATE_SERVICE_DISCOVER:
                // Acts only when FIRST_INIT_DATA is set. It then marks the row with 2 in the
                // choose slot and sends the status request three times, with ORDER set to 0x01.
                if (Constant.FIRST_INIT_DATA) {
                    ivBlue.setImageResource(R.drawable.blue_tooth_state);
                    BLEDeviceManager.getInstance().API_DB_device_update(BLEDeviceManager.TABLE_DBEAN_TYPE.TABLE_DBEAN_UPDATE_CHOOSE, btAddr, "", 2, 0, 0, 0, 0, 0, 0, 0);
                    byte[] bytes = {0x01};
                    Constant.ORDER = 0x01;
                    BLEDeviceManager.getInstance().API_send_data_repeat(btAddr, bytes, 3);
                    // The prompt appears only if the discovered address equals the one saved in
                    // the account and the screen is in the foreground. Any old dialog is closed
                    // first, and a 3-second ConnRunnable carrying the sync text reports failure if
                    // no reply comes.
                    if (AccountHelper.getInstance().getBtaddr(getApplicationContext()).equals(bt_addr) && isShowFlag) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        initProgressDialog(this, getResources().getString(R.string.tip_sync_info_doing));
                        mHandler.removeCallbacks(connRunnable);
                        connRunnable = new ConnRunnable(getResources().getString(R.string.tip_sync_info_doing));
                        mHandler.postDelayed(connRunnable, 3000);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void on_send_dat(BluetoothGattCharacteristic dat, int result, String bt_addr) {
    }

    @Override
    public void on_recv_dat(BluetoothGattCharacteristic dat, String bt_addr) {
        // Byte 0 is the command code and the rest is its payload.
        byte[] recv_data = dat.getValue();
        // A reply whose command matches the last repeated request stops the repeat.
        if (recv_data[0] == Constant.ORDER) {
            BLEDeviceManager.getInstance().API_reset_data_repeat();
        }

        //通用
        switch (recv_data[0]) {
            case 0x01:
                // A full status frame is 8 bytes; bytes 1 to 7 give the laser, battery, work mode,
                // receiver mode, power control, product and customer values. For example, a
                // battery byte of 0x03 selects STATEICON[2], and a work mode byte of 0x02 shows
                // the alarm icon.
                if (recv_data.length == 8) {//收到初始化后，关闭进度条
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // Cancelling the timeout here keeps the failure toast from appearing after a
                    // successful sync.
                    mHandler.removeCallbacks(connRunnable);
                    ToastUtils.showShort(getResources().getString(R.string.tip_sync_info_successful));
                    ivBattery.setVisibility(View.VISIBLE);
                    //读取出当前状态
                    Constant.IS_INIT = true;
                    Constant.INIT_LASER_MODE = recv_data[1];
                    Constant.INIT_BATTERY = recv_data[2];
                    Constant.INIT_WORK_MODE = recv_data[3];
                    Constant.INIT_RECEIVER_MODE = recv_data[4];
                    Constant.INIT_POWER_CONTROL = recv_data[5];
                    Constant.INIT_PRODUCT = recv_data[6];
                    Constant.INIT_CUSTOMER = recv_data[7];
                    // Warns at once about a non-0x01 customer, the same value that later blocks
                    // both feature screens.
                    if (Constant.INIT_CUSTOMER != 0x01) {
                        ToastUtils.showShort(getResources().getString(R.string.toast_info));
                    }
                    switch (recv_data[2]) {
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
                        default:
                            break;
                    }
                }


                // This runs for every 0x01 frame, even one that is not 8 bytes long, and redraws
                // from the stored Constant values.
                switch (Constant.INIT_WORK_MODE) {//工作模式显示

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
                    default:
                        break;
                }

                //电源控制被锁定或解锁
                if (Constant.INIT_PRODUCT == 0x07 || Constant.INIT_RECEIVER_MODE == 0x02) {
                    Drawable drawable = getResources().getDrawable(R.drawable.power_control_normal);
                    mDataBing.tvFuntion2.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    mDataBing.tvFuntion2.setTextColor(getResources().getColor(R.color.color_999999));
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.power_control);
                    mDataBing.tvFuntion2.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    mDataBing.tvFuntion2.setTextColor(getResources().getColor(R.color.color_000000));
                }

                break;
            // The byte cast is needed because Java bytes are signed: 0x82 as an int is 130, but
            // the received byte is -126. Each 2-byte push from 0x82 to 0x86 is echoed back to the
            // device whole. Its value is stored only when it falls in the listed range; otherwise
            // the state stays unchanged after the echo.
            case (byte) 0x82:
                if (recv_data.length == 2) {
                    BLEDeviceManager.getInstance().API_send_data(BLEDeviceManager.SEND_DATA_TYPE.SEND_DATA_SINGLE, bt_addr, recv_data);
                    // Laser mode accepts values 1 to 5.
                    switch (recv_data[1]) {
                        case 0x01:
                            Constant.INIT_LASER_MODE = 0x01;
                            break;
                        case 0x02:
                            Constant.INIT_LASER_MODE = 0x02;
                            break;
                        case 0x03:
                            Constant.INIT_LASER_MODE = 0x03;
                            break;
                        case 0x04:
                            Constant.INIT_LASER_MODE = 0x04;
                            break;
                        case 0x05:
                            Constant.INIT_LASER_MODE = 0x05;
                            break;
                        default:
                            break;
                    }
                }
                break;

            case (byte) 0x83:
                if (recv_data.length == 2) {
                    BLEDeviceManager.getInstance().API_send_data(BLEDeviceManager.SEND_DATA_TYPE.SEND_DATA_SINGLE, bt_addr, recv_data);
                    // Power control accepts values 1 to 10.
                    switch (recv_data[1]) {
                        case 0x01:
                            Constant.INIT_POWER_CONTROL = 0x01;
                            break;
                        case 0x02:
                            Constant.INIT_POWER_CONTROL = 0x02;
                            break;
                        case 0x03:
                            Constant.INIT_POWER_CONTROL = 0x03;
                            break;
                        case 0x04:
                            Constant.INIT_POWER_CONTROL = 0x04;
                            break;
                        case 0x05:
                            Constant.INIT_POWER_CONTROL = 0x05;
                            break;
                        case 0x06:
                            Constant.INIT_POWER_CONTROL = 0x06;
                            break;
                        case 0x07:
                            Constant.INIT_POWER_CONTROL = 0x07;
                            break;
                        case 0x08:
                            Constant.INIT_POWER_CONTROL = 0x08;
                            break;
                        case 0x09:
                            Constant.INIT_POWER_CONTROL = 0x09;
                            break;
                        case 0x0A:
                            Constant.INIT_POWER_CONTROL = 0x0A;
                            break;
                        default:
                            break;
                    }
                }
                break;

            case (byte) 0x85:
                if (recv_data.length == 2) {
                    BLEDeviceManager.getInstance().API_send_data(BLEDeviceManager.SEND_DATA_TYPE.SEND_DATA_SINGLE, bt_addr, recv_data);
                    // A work-mode push updates both the stored value and the alarm and lock icons,
                    // using the same mapping as initData.
                    switch (recv_data[1]) {
                        case 0x01:
                            Constant.INIT_WORK_MODE = 0x01;
                            mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.GONE);
                            mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.GONE);
                            break;
                        case 0x02:
                            Constant.INIT_WORK_MODE = 0x02;
                            mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.VISIBLE);
                            mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.GONE);
                            break;
                        case 0x03:
                            Constant.INIT_WORK_MODE = 0x03;
                            mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.GONE);
                            mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
                break;

            case (byte) 0x84:
                if (recv_data.length == 2) {
                    BLEDeviceManager.getInstance().API_send_data(BLEDeviceManager.SEND_DATA_TYPE.SEND_DATA_SINGLE, bt_addr, recv_data);
                    // A battery push stores the level and swaps the icon using the same index rule
                    // as initData.
                    switch (recv_data[1]) {
                        case 0x01:
                            Constant.INIT_BATTERY = 0x01;
                            ivBattery.setImageResource(Constant.STATEICON[0]);
                            break;
                        case 0x02:
                            Constant.INIT_BATTERY = 0x02;
                            ivBattery.setImageResource(Constant.STATEICON[1]);
                            break;
                        case 0x03:
                            Constant.INIT_BATTERY = 0x03;
                            ivBattery.setImageResource(Constant.STATEICON[2]);
                            break;
                        case 0x04:
                            Constant.INIT_BATTERY = 0x04;
                            ivBattery.setImageResource(Constant.STATEICON[3]);
                            break;
                        case 0x05:
                            Constant.INIT_BATTERY = 0x05;
                            ivBattery.setImageResource(Constant.STATEICON[4]);
                            break;
                        case 0x06:
                            Constant.INIT_BATTERY = 0x06;
                            ivBattery.setImageResource(Constant.STATEICON[5]);
                            break;
                        default:
                            break;
                    }
                }
                break;

            case (byte) 0x86:
                if (recv_data.length == 2) {
                    BLEDeviceManager.getInstance().API_send_data(BLEDeviceManager.SEND_DATA_TYPE.SEND_DATA_SINGLE, bt_addr, recv_data);
                    // Receiver mode 1 restores the normal power-control button and mode 2 greys it
                    // out. The product check used elsewhere is not applied here.
                    switch (recv_data[1]) {
                        case 0x01:
                            Constant.INIT_RECEIVER_MODE = 0x01;
                            //进入解锁状态
                            Drawable drawable = getResources().getDrawable(R.drawable.power_control);
                            mDataBing.tvFuntion2.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                            mDataBing.tvFuntion2.setTextColor(getResources().getColor(R.color.color_000000));
                            break;
                        case 0x02:
                            Constant.INIT_RECEIVER_MODE = 0x02;
                            //进入锁定状态
                            Drawable drawable1 = getResources().getDrawable(R.drawable.power_control_normal);
                            mDataBing.tvFuntion2.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
                            mDataBing.tvFuntion2.setTextColor(getResources().getColor(R.color.color_999999));
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void on_get_chara(BluetoothGattCharacteristic dat, String bt_addr) {

    }

    @Override
    public void on_send_timeout(byte[] data, String bt_addr) {

    }


    /**
     * A one-shot timeout that carries the prompt text it was created for. When it runs it closes
     * the current dialog, redraws from Constant, then reports: the sync text gives the sync-failed
     * toast, the connection text gives toast_msg3, and any other text gives no toast.
     */
    class ConnRunnable implements Runnable {

        private String toast;

        public ConnRunnable(String toast) {
            this.toast = toast;
        }

        @Override
        public void run() {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            initData();
            if (toast.equals(getResources().getString(R.string.tip_sync_info_doing))) {
                ToastUtils.showShort(getResources().getString(R.string.tip_sync_info_failed));
            } else if (toast.equals(getResources().getString(R.string.connection_doing))) {
                ToastUtils.showShort(getResources().getString(R.string.toast_msg3));
            }
        }
    }

    @Override
    public int getLayoutId() {
        // Layout inflated by the base binding activity.
        return R.layout.activity_first;
    }

}
