/*
 * Shows a settings screen for the BLE device named by the "btAddr" intent extra. It mirrors status
 * held in static Constant fields (battery level, work mode) into top-bar icons, and lets the user
 * connect or disconnect, pick an app language and open the dialer. Bluetooth events reach this
 * activity through a BLECallbackItem that wraps it and the shared Handler; the callback is
 * registered in initView and onResume and unregistered in onPause. Connecting and syncing each
 * show a modal progress dialog and post a ConnRunnable timeout. A service-discovery event swaps
 * the connect timeout for a shorter sync timeout, and a frame starting with 0x01 ends the sync,
 * while frames starting with 0x82 to 0x86 update Constant fields as they arrive.
 */
package com.ralrirex.futian.ui;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrirex.futian.MyApp;
import com.ralrirex.futian.R;
import com.ralrirex.futian.base.BaseBindingActivity;
import com.ralrirex.futian.databinding.ActivitySettingsBinding;
import com.ralrirex.futian.util.ClassEvent;
import com.ralrirex.futian.util.Constant;
import com.ralrirex.futian.util.LocalManageUtil;
import com.ralrirex.normalLib.BLECallback;
import com.ralrirex.normalLib.BLECallbackItem;
import com.ralrirex.normalLib.BLEDeviceManager;
import com.ralrirex.normalLib.DeviceBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements BLECallback so the manager's events, routed through mBleCallback, can drive the
 * icons, the progress dialog and the pending timeout.
 */
public class SettingsActivity extends BaseBindingActivity<ActivitySettingsBinding> implements BLECallback {
    /**
     * Static, so one Handler serves every instance of this screen; it runs the ConnRunnable
     * timeouts and is handed to BLECallbackItem.
     */
    private static Handler mHandler = new Handler();
    private ImageView ivBattery;
    private ImageView ivBlue;
    /**
     * Picker entries refilled by initLanguageList; index 0 is the Chinese entry and index 1 the
     * English one, and that index is what selectLanguage stores.
     */
    private List<String> language = new ArrayList<>();
    /**
     * Device MAC taken from the launching intent; it is the key for the device table, the target
     * of disconnect and the extra forwarded to BatteryActivity.
     */
    private String btAddr;
    /**
     * The dialog currently on screen; callbacks set it to null after dismissing it so later
     * isShowing checks skip it.
     */
    private ProgressDialog progressDialog = null;
    /**
     * The one timeout currently posted; every place that posts a new one first removes this one
     * from mHandler.
     */
    private ConnRunnable connRunnable;
    /**
     * The same instance is registered and unregistered so the manager can match the pair.
     */
    private BLECallbackItem mBleCallback;

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void initView() {
        // Both icons are looked up inside the included top bar rather than through binding fields.
        ivBattery = mDataBing.llTop.findViewById(R.id.iv_battery);
        ivBlue = mDataBing.llTop.findViewById(R.id.iv_blue);

        // Must exist before registration below and before onResume registers it again.
        mBleCallback = new BLECallbackItem(this, mHandler);

        if (BLEDeviceManager.getInstance() != null) {
            BLEDeviceManager.getInstance().API_register_BLE_callback(mBleCallback);
        }

        btAddr = getIntent().getStringExtra("btAddr");

        // initData needs ivBlue and ivBattery, so it runs only after they are assigned above.
        initData();
        initLanguageList();
        mDataBing.tvLanguage.setText(LocalManageUtil.getSelectLanguage(getApplicationContext()));

        // Taps are ignored until Constant.IS_INIT is set, the same state in which initData hides
        // this icon.
        mDataBing.llTop.findViewById(R.id.iv_battery).setOnClickListener(v -> {
            if (!Constant.IS_INIT) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(this, BatteryActivity.class);
            intent.putExtra("btAddr", btAddr);
            startActivity(intent);
        });

        // Marks btAddr as the chosen device, updating its row if the table has one or inserting a
        // new row with isChoose = 1, then toggles the link: a live connection is dropped,
        // otherwise a scan starts with a connect timeout and dialog.
        mDataBing.llTop.findViewById(R.id.iv_blue).setOnClickListener(v -> {
            if (BLEDeviceManager.getInstance().API_DB_device_is_item_exist(btAddr)) {
                BLEDeviceManager.getInstance().API_DB_device_update(BLEDeviceManager.TABLE_DBEAN_TYPE.TABLE_DBEAN_UPDATE_CHOOSE, btAddr, "", 1, 0, 0, 0, 0, 0, 0, 0);
            } else {
                DeviceBean tempDevice = new DeviceBean();
                tempDevice.btAddr = btAddr;
                tempDevice.isChoose = 1;
                BLEDeviceManager.getInstance().API_DB_device_insert_item(tempDevice);
            }

            if (BLEDeviceManager.getInstance().API_get_connect_state()) {
                BLEDeviceManager.getInstance().API_operate_device(BLEDeviceManager.BLE_OPT_TYPE.BLE_OPT_DISCONNECT_SINGLE, btAddr);
            } else {
                BLEDeviceManager.getInstance().API_start_scan();
                // Connection timeout
                mHandler.removeCallbacks(connRunnable);
                connRunnable = new ConnRunnable(SettingsActivity.this.getResources().getString(R.string.connection_doing));
                // After 10000 ms without a 0x01 frame or service discovery cancelling it,
                // ConnRunnable closes the dialog and, since its text equals connection_doing,
                // shows toast_msg3.
                mHandler.postDelayed(connRunnable, 10000L);
                initProgressDialog(this, SettingsActivity.this.getResources().getString(R.string.connection_doing));
            }
        });

        // The list and picker are rebuilt on every tap so the entries come from the current
        // locale's resources.
        mDataBing.flLanguage.setOnClickListener(v -> {
            initLanguageList();
            initLanguage();
            pvOptions.show();
        });

        mDataBing.tvVersion.setText(Constant.getAPPVersionCodeFromAPP(getApplicationContext()));

        mDataBing.ivBack.setOnClickListener(v -> finish());

        mDataBing.tvVersion.setText("v" + Constant.getAPPVersionCodeFromAPP(getApplication()));
        mDataBing.tvPhone.setText("000-00000000");
        mDataBing.flContact.setOnClickListener(v -> CallPhone());
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call,
     * so no call permission is involved.
     */
    private void CallPhone() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + "000-00000000"));
        startActivity(intent);
    }

    /**
     * Clearing first keeps exactly two entries no matter how often this runs.
     */
    private void initLanguageList() {
        language.clear();
        language.add(MyApp.getInstance().getResources().getString(R.string.language_cn));
        language.add(MyApp.getInstance().getResources().getString(R.string.language_en));
    }


    /**
     * Built by initLanguage on the first language tap and rebuilt on each later tap; null before
     * that.
     */
    OptionsPickerView pvOptions;

    /**
     * Redraws the top bar from the connection state and Constant fields; called from initView,
     * onResume, the 0x01 frame and ConnRunnable. When not initialised, battery, lock and alarm
     * icons are hidden.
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

            // Levels 1 to 6 map to STATEICON[level - 1], e.g. INIT_BATTERY 4 shows STATEICON[3];
            // any other value leaves the previous image.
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

            // Mode 1 hides both icons, 2 shows only the alarm and 3 shows only the lock; any other
            // value leaves their visibility unchanged.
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
            }
        }
    }

    /**
     * 初始化语言选择控件
     */
    private void initLanguage() {

        // options1 is the index into language; the label is written with fixed text for index 0 or
        // anything else, then the index is saved.
        OptionsPickerBuilder optionBuilder = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (options1 == 0) {
                    mDataBing.tvLanguage.setText("中文简体");
                } else {
                    mDataBing.tvLanguage.setText("English");
                }
                selectLanguage(options1);
            }
        })
                .setSubmitText(MyApp.getInstance().getResources().getString(R.string.confirm))//确定按钮文字
                .setCancelText(MyApp.getInstance().getResources().getString(R.string.cancel))//取消按钮文字
                .setTitleText("")//标题
                .setSubCalSize(18)//确定和取消文字大小
                .setTitleSize(22)//标题文字大小
                .setTitleColor(0xFF574F61)//标题文字颜色
                .setSubmitColor(0xFF574F61)//确定按钮文字颜色
                .setCancelColor(0xFF999999)//取消按钮文字颜色
                .setTitleBgColor(0xFFFFFFFF)//标题背景颜色
                .setBgColor(0xFFFFFFFF)//滚轮背景颜色
                .setContentTextSize(22)//滚轮文字大小
                .setSelectOptions(0)//默认选中项
                .setOutSideCancelable(true);

        // setPicker has to follow build; it gets the language field, which the click handler
        // refilled just before.
        pvOptions = optionBuilder.build();
        pvOptions.setPicker(language);
    }

    /**
     * 更换选择语言
     */
    private void selectLanguage(int position) {
        // Saves the chosen index, then posts a ClassEvent on the default EventBus so registered
        // subscribers can react to the change.
        LocalManageUtil.saveSelectLanguage(this, position);

        ClassEvent classEvent = new ClassEvent();
        classEvent.msg = "do it";
        EventBus.getDefault().post(classEvent);
    }


    /**
     * Neither back nor outside touch closes the dialog, so it goes away only by code: the 0x01
     * frame, service discovery, ConnRunnable or onDestroy.
     */
    private void initProgressDialog(Context context, String message) {
        progressDialog = new ProgressDialog(context, R.style.progressDialog);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again because onPause unregisters, then redraws the icons from whatever the
        // Constant fields hold now.
        BLEDeviceManager.getInstance().API_register_BLE_callback(mBleCallback);
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused no events reach this screen; anything missed is recovered only through the
        // initData call in onResume.
        BLEDeviceManager.getInstance().API_unregister_BLE_callback(mBleCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending timeout so it cannot run after the screen is gone.
        mHandler.removeCallbacks(connRunnable);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void on_update_device_list(BLEDeviceManager.BLE_UPDATE_LIST_TYPE BLE_update_type, String BLE_MAC) {

    }

    /**
     * DISCONNECT_ALL shows a toast and the plain icon; SERVICE_DISCOVER marks the link up and
     * moves from connecting to syncing. All other states are ignored.
     */
    @Override
    public void on_connection_state_changed(BLEDeviceManager.BLE_STATE_TYPE state_type, String BLE_MAC) {
        switch (state_type) {
            case BLE_STATE_DISCONNECT_ALL:
                ToastUtils.showShort(getResources().getString(R.string.bt_disconnection));
                ivBlue.setImageResource(R.drawable.blue_tooth);
                break;
            case BLE_STATE_SERVICE_DISCOVER:
                ivBlue.setImageResource(R.drawable.blue_tooth_state);

                // Closes the connecting dialog before the sync dialog replaces the field.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                initProgressDialog(this, getResources().getString(R.string.tip_sync_info_doing));
                mHandler.removeCallbacks(connRunnable);
                // Sync timeout
                connRunnable = new ConnRunnable(SettingsActivity.this.getResources().getString(R.string.tip_sync_info_doing));
                // A 0x01 frame within 3000 ms ends the sync; otherwise ConnRunnable sees the
                // tip_sync_info_doing text and shows tip_sync_info_failed.
                mHandler.postDelayed(connRunnable, 3000L);
                break;
        }
    }

    @Override
    public void on_recv_dat(final BluetoothGattCharacteristic chara, String BLE_MAC) {
        // The first byte selects the frame type; status frames 0x82 to 0x86 are applied only when
        // exactly two bytes long, with the second byte as the value.
        byte[] recData = chara.getValue();

        switch (recData[0]) {
            // Laser mode: the value byte is stored as is for 1 to 5, e.g. {0x82, 0x03} sets
            // INIT_LASER_MODE to 3; other values change nothing.
            case (byte) 0x82: {
                if (recData.length == 2) {
                    switch (recData[1]) {
                        case 0x01:
                            Constant.INIT_LASER_MODE = 1;
                            break;
                        case 0x02:
                            Constant.INIT_LASER_MODE = 2;
                            break;
                        case 0x03:
                            Constant.INIT_LASER_MODE = 3;
                            break;
                        case 0x04:
                            Constant.INIT_LASER_MODE = 4;
                            break;
                        case 0x05:
                            Constant.INIT_LASER_MODE = 5;
                            break;
                    }
                }
                break;
            }

            // Power control accepts 1 to 10, so 0x0A stores 10; other values change nothing.
            case (byte) 0x83: {
                if (recData.length == 2) {
                    switch (recData[1]) {
                        case 0x01:
                            Constant.INIT_POWER_CONTROL = 1;
                            break;
                        case 0x02:
                            Constant.INIT_POWER_CONTROL = 2;
                            break;
                        case 0x03:
                            Constant.INIT_POWER_CONTROL = 3;
                            break;
                        case 0x04:
                            Constant.INIT_POWER_CONTROL = 4;
                            break;
                        case 0x05:
                            Constant.INIT_POWER_CONTROL = 5;
                            break;
                        case 0x06:
                            Constant.INIT_POWER_CONTROL = 6;
                            break;
                        case 0x07:
                            Constant.INIT_POWER_CONTROL = 7;
                            break;
                        case 0x08:
                            Constant.INIT_POWER_CONTROL = 8;
                            break;
                        case 0x09:
                            Constant.INIT_POWER_CONTROL = 9;
                            break;
                        case 0x0A:
                            Constant.INIT_POWER_CONTROL = 10;
                            break;
                    }
                }
                break;
            }

            // Battery level is stored and drawn at once with the same level - 1 icon index
            // initData uses.
            case (byte) 0x84: {
                if (recData.length == 2) {
                    switch (recData[1]) {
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

            // Work mode is stored and the alarm and lock icons are set the same way initData sets
            // them.
            case (byte) 0x85: {
                if (recData.length == 2) {
                    switch (recData[1]) {
                        case 0x01:
                            Constant.INIT_WORK_MODE = 1;
                            mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.GONE);
                            mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.GONE);
                            break;
                        case 0x02:
                            Constant.INIT_WORK_MODE = 2;
                            mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.VISIBLE);
                            mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.GONE);
                            break;
                        case 0x03:
                            Constant.INIT_WORK_MODE = 3;
                            mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.GONE);
                            mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.VISIBLE);
                            break;
                    }
                }
                break;
            }

            // Receiver mode accepts only 1 or 2.
            case (byte) 0x86:
                if (recData.length == 2) {
                    switch (recData[1]) {
                        case 0x01:
                            Constant.INIT_RECEIVER_MODE = 1;
                            break;
                        case 0x02:
                            Constant.INIT_RECEIVER_MODE = 2;
                            break;
                    }
                }
                break;
            // Any frame starting with 0x01, whatever its length, ends the sync: the dialog closes,
            // the timeout is cancelled and the icons are redrawn from the values earlier frames
            // stored.
            case (byte) 0x01:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                mHandler.removeCallbacks(connRunnable);
                initData();
                break;

        }
    }

    @Override
    public void on_get_chara(BluetoothGattCharacteristic chara, String BLE_MAC) {

    }

    @Override
    public void on_send_dat(BluetoothGattCharacteristic chara, int write_result, String BLE_MAC) {

    }

    @Override
    public void on_send_timeout(final byte[] data, String BLE_MAC) {

    }

    /**
     * Timeout fired when no reply arrives; its text is compared with the connection_doing and
     * tip_sync_info_doing resources, so it must be built from one of those strings to get a
     * failure toast.
     */
    class ConnRunnable implements Runnable {
        private String toast;

        public ConnRunnable(String toast) {
            this.toast = toast;
        }

        @Override
        public void run() {
            // Closes the dialog and redraws first, so the icons are correct even when the text
            // matches neither resource and no toast appears.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            initData();
            if (toast.equals(SettingsActivity.this.getResources().getString(R.string.tip_sync_info_doing))) {
                ToastUtils.showShort(SettingsActivity.this.getResources().getString(R.string.tip_sync_info_failed));
            } else if (toast.equals(SettingsActivity.this.getResources().getString(R.string.connection_doing))) {
                ToastUtils.showShort(SettingsActivity.this.getResources().getString(R.string.toast_msg3));
            }
        }
    }
}
