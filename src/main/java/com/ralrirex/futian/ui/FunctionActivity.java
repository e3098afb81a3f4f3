/*
 * Drives the control screen for one Bluetooth LE laser device, whose address arrives in the
 * "btAddr" intent extra. Buttons send two-byte commands through BLEDeviceManager, and replies
 * arriving in on_recv_dat redraw the same views. Device state lives in static fields of Constant
 * (laser mode, receiver mode, battery, work mode, product, IS_INIT): click handlers write it at
 * once, replies overwrite it, and initData and initLaserColor read it to redraw. Connecting starts
 * from the Bluetooth icon. It starts a scan with a 10 s timeout, service discovery switches to a 3
 * s sync timeout, and a 0x01 reply ends the wait. If either deadline passes, a ConnRunnable posted
 * on the shared handler fires. The callback object is registered in initView and onResume and
 * unregistered in onPause.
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
import com.ralrirex.futian.R;
import com.ralrirex.futian.base.BaseBindingActivity;
import com.ralrirex.futian.databinding.ActivityFunctionBinding;
import com.ralrirex.futian.util.Constant;
import com.ralrirex.normalLib.BLECallback;
import com.ralrirex.normalLib.BLECallbackItem;
import com.ralrirex.normalLib.BLEDeviceManager;
import com.ralrirex.normalLib.DeviceBean;

/**
 * Implements BLECallback itself but is wrapped in a BLECallbackItem, and that wrapper is the
 * object handed to register and unregister.
 */
public class FunctionActivity extends BaseBindingActivity<ActivityFunctionBinding> implements BLECallback{
    /**
     * Static, so one Handler serves every instance of this screen. It only carries the
     * ConnRunnable timeouts, which onDestroy removes so a pending one does not run after the
     * screen is gone.
     */
    private static Handler mHandler = new Handler();
    /**
     * Built once in initView from this activity and the handler. The same instance goes to
     * register in onResume and to unregister in onPause, so the pair matches.
     */
    private BLECallbackItem mBleCallback;

    /**
     * Battery and Bluetooth icons from the included top bar llTop. ivBlue shows the connection
     * state, and ivBattery stays hidden until Constant.IS_INIT is set.
     */
    private ImageView ivBattery, ivBlue;
    /**
     * Each flag is true when the next tap on its label should switch that feature on.
     * initLaserColor and the 0x86 reply keep the flags in step with what is shown: for example,
     * laser mode 0x06 from the device sets laserFlag to false, so the next tap sends 0x02 0x00.
     */
    private boolean laserFlag = true, receiverFlag = true;
    /**
     * At most one progress dialog is tracked. The user cannot cancel it, so it must be dismissed
     * by a reply, a state callback or a ConnRunnable.
     */
    private ProgressDialog progressDialog = null;
    /**
     * The pending timeout. It is removed before a new one is posted, so only the latest deadline
     * can fire, and a 0x01 reply removes it when sync succeeds.
     */
    private ConnRunnable connRunnable;
    /**
     * Target address from the launching intent. It keys every command sent and the database record
     * written by the Bluetooth icon.
     */
    private String btAddr;

    @Override
    public int getLayoutId() {
        return R.layout.activity_function;
    }

    @Override
    public void initView() {
        ivBattery = mDataBing.llTop.findViewById(R.id.iv_battery);
        ivBlue = mDataBing.llTop.findViewById(R.id.iv_blue);

        btAddr = getIntent().getStringExtra("btAddr");

        // The same mBleCallback object is later passed to register in onResume and to unregister
        // in onPause.
        mBleCallback = new BLECallbackItem(this,mHandler);
        if (BLEDeviceManager.getInstance()!=null){
            BLEDeviceManager.getInstance().API_register_BLE_callback(mBleCallback);
        }
        // Paints icons and labels from the current Constant values before any listener can change
        // them.
        initData();
        // Laser label toggle. With no connection it only shows a toast. Otherwise laserFlag picks
        // the direction, the label is redrawn at once without waiting for a reply, and 0x02 is
        // sent with 0x01 (on) or 0x00 (off), so switching on always selects mode one.
        mDataBing.tvLaser.setOnClickListener(v -> {
            if (!BLEDeviceManager.getInstance().API_get_connect_state()) {
                ToastUtils.showShort(getResources().getString(R.string.bt_disconnection));
                return;
            }else if (laserFlag){
                Drawable leftDrawable = getResources().getDrawable(R.drawable.laser_checked);
                mDataBing.tvLaser.setCompoundDrawablesWithIntrinsicBounds(null, leftDrawable, null, null);
                mDataBing.tvLaser.setTextColor(getResources().getColor(R.color.color_E14A31));
                mDataBing.tvLaser.setText(getResources().getString(R.string.laser_on));
                laserFlag = false;

                byte[] directCmd = new byte[]{0x02, 0x01};
                BLEDeviceManager.getInstance().API_send_data_repeat(btAddr, directCmd, 3);
                // Constant.ORDER records the type byte of the last command sent from this screen:
                // 0x02 for laser, 0x06 for receiver.
                Constant.ORDER = 0x02;
                Constant.INIT_LASER_MODE = 0x01;
                // With mode 0x01, initLaserColor shows button one as checked in the blue or red
                // image set, depending on the product.
                initLaserColor(Constant.INIT_LASER_MODE);
            } else{
                Drawable leftDrawable = getResources().getDrawable(R.drawable.laser_normal);
                mDataBing.tvLaser.setCompoundDrawablesWithIntrinsicBounds(null, leftDrawable, null, null);
                mDataBing.tvLaser.setTextColor(getResources().getColor(R.color.color_80E14A31));
                mDataBing.tvLaser.setText(getResources().getString(R.string.laser_off));
                laserFlag = true;

                byte[] directCmd = new byte[]{0x02, 0x00};
                BLEDeviceManager.getInstance().API_send_data_repeat(btAddr, directCmd, 3);
                Constant.ORDER = 0x02;
                Constant.INIT_LASER_MODE = 0x00;
                // With mode 0x00, initLaserColor resets all four mode buttons to their normal
                // images and sets laserFlag back to true.
                initLaserColor(Constant.INIT_LASER_MODE);
            }
        });
        // Receiver label toggle, following the same pattern. When receiverFlag is true it sends
        // 0x06 0x02 and stores receiver mode 2; when false it sends 0x06 0x01 and stores mode 1.
        // No redraw helper is called because the label is the only view involved.
        mDataBing.tvReceiver.setOnClickListener(v -> {
            if (!BLEDeviceManager.getInstance().API_get_connect_state()) {
                ToastUtils.showShort(getResources().getString(R.string.bt_disconnection));
                return;
            }else if (receiverFlag) {
                Drawable leftDrawable = getResources().getDrawable(R.drawable.receiver_on);
                mDataBing.tvReceiver.setCompoundDrawablesWithIntrinsicBounds(null, leftDrawable, null, null);
                mDataBing.tvReceiver.setTextColor(getResources().getColor(R.color.color_E14A31));
                mDataBing.tvReceiver.setText(getResources().getString(R.string.receiver_on));
                Constant.INIT_RECEIVER_MODE = 2;
                receiverFlag = false;

                byte[] peripheralDeviceCmd = new byte[]{0x06, 0x02};
                BLEDeviceManager.getInstance().API_send_data_repeat(btAddr, peripheralDeviceCmd, 3);
                Constant.ORDER = 0x06;
            }else {
                Drawable leftDrawable = getResources().getDrawable(R.drawable.receiver_off);
                mDataBing.tvReceiver.setCompoundDrawablesWithIntrinsicBounds(null, leftDrawable, null, null);
                mDataBing.tvReceiver.setTextColor(getResources().getColor(R.color.color_80E14A31));
                mDataBing.tvReceiver.setText(getResources().getString(R.string.receiver_off));
                Constant.INIT_RECEIVER_MODE = 1;
                receiverFlag = true;

                byte[] peripheralDeviceCmd = new byte[]{0x06, 0x01};
                BLEDeviceManager.getInstance().API_send_data_repeat(btAddr, peripheralDeviceCmd, 3);
                Constant.ORDER = 0x06;
            }
        });

        // Opens BatteryActivity for the same address, but only once Constant.IS_INIT is set.
        // Before that, initData keeps this icon hidden.
        mDataBing.llTop.findViewById(R.id.iv_battery).setOnClickListener(v -> {
            if (!Constant.IS_INIT){
                return;
            }
            Intent intent = new Intent();
            intent.setClass(FunctionActivity.this, BatteryActivity.class);
            intent.putExtra("btAddr",btAddr);
            startActivity(intent);
        });

        // First marks this address as the chosen device in the database. An existing record is
        // updated with the choose flag; otherwise a new one is inserted with isChoose 1. Then the
        // connection is toggled.
        mDataBing.llTop.findViewById(R.id.iv_blue).setOnClickListener(v -> {
            if (BLEDeviceManager.getInstance().API_DB_device_is_item_exist(btAddr)) {
                BLEDeviceManager.getInstance().API_DB_device_update(BLEDeviceManager.TABLE_DBEAN_TYPE.TABLE_DBEAN_UPDATE_CHOOSE, btAddr, "", 1, 0, 0, 0, 0, 0, 0, 0);
            }else {
                DeviceBean item = new DeviceBean();
                item.btAddr = btAddr;
                item.isChoose = 1;
                BLEDeviceManager.getInstance().API_DB_device_insert_item(item);
            }

            if(BLEDeviceManager.getInstance().API_get_connect_state()){
                BLEDeviceManager.getInstance().API_operate_device(BLEDeviceManager.BLE_OPT_TYPE.BLE_OPT_DISCONNECT_SINGLE,btAddr);
            }else {
                // Only a scan is started here; the screen then waits for
                // BLE_STATE_SERVICE_DISCOVER in on_connection_state_changed. If that has not
                // arrived within 10000 ms, the ConnRunnable carrying the connection_doing text
                // closes the dialog and shows toast_msg3.
                BLEDeviceManager.getInstance().API_start_scan();
                // Removing the earlier runnable first keeps a single timeout pending, so an older
                // deadline cannot close the dialog of this new attempt.
                mHandler.removeCallbacks(connRunnable);
                connRunnable = new ConnRunnable(getResources().getString(R.string.connection_doing));
                mHandler.postDelayed(connRunnable, 10000);
                initProgressDialog(FunctionActivity.this,getResources().getString(R.string.connection_doing));
            }
        });

        //模式1
        mDataBing.ibtnModelOne.setOnClickListener(v -> {
            //切换激光模式
            if (!BLEDeviceManager.getInstance().API_get_connect_state()) {
                ToastUtils.showShort(getResources().getString(R.string.bt_disconnection));
                return;
            }else {
                // Mode buttons send 0x02 followed by the mode byte: 0x01, 0x02, 0x06 and 0x07 for
                // buttons one to four. Each also shows the laser label as on, since initLaserColor
                // treats all four of these modes as laser on.
                byte[] directCmd = new byte[]{0x02, 0x01};
                BLEDeviceManager.getInstance().API_send_data_repeat(btAddr, directCmd, 3);
                Constant.ORDER = 0x02;
                Constant.INIT_LASER_MODE = 0x01;
                initLaserColor(Constant.INIT_LASER_MODE);

                Drawable leftDrawable = getResources().getDrawable(R.drawable.laser_checked);
                mDataBing.tvLaser.setCompoundDrawablesWithIntrinsicBounds(null, leftDrawable, null, null);
                mDataBing.tvLaser.setTextColor(getResources().getColor(R.color.color_E14A31));
                mDataBing.tvLaser.setText(getResources().getString(R.string.laser_on));
                laserFlag = false;
            }
        });
        //模式2
        mDataBing.ibtnModelTwo.setOnClickListener(v -> {
            //切换激光模式
            if (!BLEDeviceManager.getInstance().API_get_connect_state()) {
                ToastUtils.showShort(getResources().getString(R.string.bt_disconnection));
                return;
            }else {
                // Button two differs from button one only in the mode byte, 0x02.
                byte[] directCmd = new byte[]{0x02, 0x02};
                BLEDeviceManager.getInstance().API_send_data_repeat(btAddr, directCmd, 3);
                Constant.ORDER = 0x02;
                Constant.INIT_LASER_MODE = 0x02;
                initLaserColor(Constant.INIT_LASER_MODE);

                Drawable leftDrawable = getResources().getDrawable(R.drawable.laser_checked);
                mDataBing.tvLaser.setCompoundDrawablesWithIntrinsicBounds(null, leftDrawable, null, null);
                mDataBing.tvLaser.setTextColor(getResources().getColor(R.color.color_E14A31));
                mDataBing.tvLaser.setText(getResources().getString(R.string.laser_on));
                laserFlag = false;
            }
        });
        //模式3
        mDataBing.ibtnModelThree.setOnClickListener(v -> {
            //切换激光模式
            if (!BLEDeviceManager.getInstance().API_get_connect_state()) {
                ToastUtils.showShort(getResources().getString(R.string.bt_disconnection));
                return;
            }else {
                // Button three uses 0x06, not 0x03. The bytes sent must match the cases in
                // initLaserColor and the 0x82 reply, or the pressed button would not be
                // highlighted.
                byte[] directCmd = new byte[]{0x02, 0x06};
                BLEDeviceManager.getInstance().API_send_data_repeat(btAddr, directCmd, 3);
                Constant.ORDER = 0x02;
                Constant.INIT_LASER_MODE = 0x06;
                initLaserColor(Constant.INIT_LASER_MODE);

                Drawable leftDrawable = getResources().getDrawable(R.drawable.laser_checked);
                mDataBing.tvLaser.setCompoundDrawablesWithIntrinsicBounds(null, leftDrawable, null, null);
                mDataBing.tvLaser.setTextColor(getResources().getColor(R.color.color_E14A31));
                mDataBing.tvLaser.setText(getResources().getString(R.string.laser_on));
                laserFlag = false;
            }
        });
        //模式4
        mDataBing.ibtnModelFour.setOnClickListener(v -> {
            //切换激光模式
            if (!BLEDeviceManager.getInstance().API_get_connect_state()) {
                ToastUtils.showShort(getResources().getString(R.string.bt_disconnection));
                return;
            }else {
                // Button four uses 0x07, the last of the mode values that initLaserColor
                // highlights.
                byte[] directCmd = new byte[]{0x02, 0x07};
                BLEDeviceManager.getInstance().API_send_data_repeat(btAddr, directCmd, 3);
                Constant.ORDER = 0x02;
                Constant.INIT_LASER_MODE = 0x07;
                initLaserColor(Constant.INIT_LASER_MODE);

                Drawable leftDrawable = getResources().getDrawable(R.drawable.laser_checked);
                mDataBing.tvLaser.setCompoundDrawablesWithIntrinsicBounds(null, leftDrawable, null, null);
                mDataBing.tvLaser.setTextColor(getResources().getColor(R.color.color_E14A31));
                mDataBing.tvLaser.setText(getResources().getString(R.string.laser_on));
                laserFlag = false;
            }
        });

        // 返回
        mDataBing.ivBack.setOnClickListener(v -> {
            // Back only finishes. onPause then unregisters the callback, and onDestroy cancels any
            // pending timeout.
            finish();
        });
    }

    /**
     * Redraws the screen from shared state. The Bluetooth icon follows the live connection state;
     * once Constant.IS_INIT is set, so do the battery, work-mode icons, laser and receiver views.
     * Called from initView, onResume, a 0x01 reply and a firing timeout.
     */
    private void initData() {
        if(BLEDeviceManager.getInstance().API_get_connect_state()) {
            ivBlue.setImageResource(R.drawable.blue_tooth_state);
        }else{
            ivBlue.setImageResource(R.drawable.blue_tooth);
        }

        // Before initialisation the battery, lock and alarm icons are hidden, and the laser and
        // receiver labels keep whatever they last showed.
        if (!Constant.IS_INIT){
            ivBattery.setVisibility(View.GONE);
            mDataBing.llTop.findViewById(R.id.iv_lock).setVisibility(View.GONE);
            mDataBing.llTop.findViewById(R.id.iv_alarm).setVisibility(View.GONE);
        }else {
            ivBattery.setVisibility(View.VISIBLE);
            //电量状态图标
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

            // The laser label and mode buttons are drawn through initLaserColor, so this path and
            // the reply path draw them the same way.
            initLaserColor(Constant.INIT_LASER_MODE);

            // Receiver mode 1 means off and 2 means on. Each case sets receiverFlag so the next
            // tap sends the opposite command; other values leave the label as it was.
            switch (Constant.INIT_RECEIVER_MODE) {
                case 0x01:
                    Constant.INIT_RECEIVER_MODE = 0x01;
                    Drawable leftDrawable = getResources().getDrawable(R.drawable.receiver_off);
                    mDataBing.tvReceiver.setCompoundDrawablesWithIntrinsicBounds(null, leftDrawable, null, null);
                    mDataBing.tvReceiver.setTextColor(getResources().getColor(R.color.color_80E14A31));
                    mDataBing.tvReceiver.setText(getResources().getString(R.string.receiver_off));
                    receiverFlag = true;
                    break;
                case 0x02:
                    Constant.INIT_RECEIVER_MODE = 0x02;
                    Drawable leftDrawable1 = getResources().getDrawable(R.drawable.receiver_on);
                    mDataBing.tvReceiver.setCompoundDrawablesWithIntrinsicBounds(null, leftDrawable1, null, null);
                    mDataBing.tvReceiver.setTextColor(getResources().getColor(R.color.color_E14A31));
                    mDataBing.tvReceiver.setText(getResources().getString(R.string.receiver_on));
                    receiverFlag = false;
                    break;
            }
        }
    }

    /**
     * Draws the laser label and the four mode buttons for a laser mode. The first test reads
     * Constant.INIT_LASER_MODE rather than the parameter, but every caller passes that same field,
     * so the two agree. Modes 0x01, 0x02, 0x06 and 0x07 show the label as on, 0x00 shows it as
     * off, and any other value changes nothing.
     */
    private void initLaserColor(byte laserMode){
        if (Constant.INIT_LASER_MODE==0x01||Constant.INIT_LASER_MODE==0x02||Constant.INIT_LASER_MODE==0x06||Constant.INIT_LASER_MODE==0x07){
            Drawable leftDrawable = getResources().getDrawable(R.drawable.laser_checked);
            mDataBing.tvLaser.setCompoundDrawablesWithIntrinsicBounds(null, leftDrawable, null, null);
            mDataBing.tvLaser.setTextColor(getResources().getColor(R.color.color_E14A31));
            mDataBing.tvLaser.setText(getResources().getString(R.string.laser_on));
            laserFlag = false;
        }

        // Products 0x06 and 0x07 use the blue image set and 0x08 the red one; for any other
        // product the button images are left alone. Exactly one button gets its checked image, so
        // mode 0x06 checks button three and leaves the rest normal.
        switch (laserMode) {
            case 0x00:
                // 判断产品型号
                if (Constant.INIT_PRODUCT == 0x06 || Constant.INIT_PRODUCT == 0x07) {
                    mDataBing.ibtnModelOne.setImageDrawable(getResources().getDrawable(R.drawable.blue_model_one_normal));
                    mDataBing.ibtnModelTwo.setImageDrawable(getResources().getDrawable(R.drawable.blue_model_two_normal));
                    mDataBing.ibtnModelThree.setImageDrawable(getResources().getDrawable(R.drawable.blue_model_three_normal));
                    mDataBing.ibtnModelFour.setImageDrawable(getResources().getDrawable(R.drawable.blue_model_four_normal));

                } else if (Constant.INIT_PRODUCT == 0x08) {

                    mDataBing.ibtnModelOne.setImageDrawable(getResources().getDrawable(R.drawable.red_model_one_normal));
                    mDataBing.ibtnModelTwo.setImageDrawable(getResources().getDrawable(R.drawable.red_model_two_normal));
                    mDataBing.ibtnModelThree.setImageDrawable(getResources().getDrawable(R.drawable.red_model_three_normal));
                    mDataBing.ibtnModelFour.setImageDrawable(getResources().getDrawable(R.drawable.red_model_four_normal));

                }
                // Only mode 0x00 switches the label to off and sets laserFlag to true. The on
                // state for the other modes was already set by the test above the switch.
                Drawable leftDrawable = getResources().getDrawable(R.drawable.laser_normal);
                mDataBing.tvLaser.setCompoundDrawablesWithIntrinsicBounds(null, leftDrawable, null, null);
                mDataBing.tvLaser.setTextColor(getResources().getColor(R.color.color_80E14A31));
                mDataBing.tvLaser.setText(getResources().getString(R.string.laser_off));
                laserFlag = true;
                break;
            case 0x01:
                if (Constant.INIT_PRODUCT == 0x06 || Constant.INIT_PRODUCT == 0x07) {
                    mDataBing.ibtnModelOne.setImageDrawable(getResources().getDrawable(R.drawable.blue_model_one_checked));
                    mDataBing.ibtnModelTwo.setImageDrawable(getResources().getDrawable(R.drawable.blue_model_two_normal));
                    mDataBing.ibtnModelThree.setImageDrawable(getResources().getDrawable(R.drawable.blue_model_three_normal));
                    mDataBing.ibtnModelFour.setImageDrawable(getResources().getDrawable(R.drawable.blue_model_four_normal));

                } else if (Constant.INIT_PRODUCT == 0x08) {

                    mDataBing.ibtnModelOne.setImageDrawable(getResources().getDrawable(R.drawable.red_model_one_checked));
                    mDataBing.ibtnModelTwo.setImageDrawable(getResources().getDrawable(R.drawable.red_model_two_normal));
                    mDataBing.ibtnModelThree.setImageDrawable(getResources().getDrawable(R.drawable.red_model_three_normal));
                    mDataBing.ibtnModelFour.setImageDrawable(getResources().getDrawable(R.drawable.red_model_four_normal));

                }
                break;
            case 0x02:
                if (Constant.INIT_PRODUCT == 0x06 || Constant.INIT_PRODUCT == 0x07) {
                    mDataBing.ibtnModelOne.setImageDrawable(getResources().getDrawable(R.drawable.blue_model_one_normal));
                    mDataBing.ibtnModelTwo.setImageDrawable(getResources().getDrawable(R.drawable.blue_model_two_checked));
                    mDataBing.ibtnModelThree.setImageDrawable(getResources().getDrawable(R.drawable.blue_model_three_normal));
                    mDataBing.ibtnModelFour.setImageDrawable(getResources().getDrawable(R.drawable.blue_model_four_normal));

                } else if (Constant.INIT_PRODUCT == 0x08) {

                    mDataBing.ibtnModelOne.setImageDrawable(getResources().getDrawable(R.drawable.red_model_one_normal));
                    mDataBing.ibtnModelTwo.setImageDrawable(getResources().getDrawable(R.drawable.red_model_two_checked));
                    mDataBing.ibtnModelThree.setImageDrawable(getResources().getDrawable(R.drawable.red_model_three_normal));
                    mDataBing.ibtnModelFour.setImageDrawable(getResources().getDrawable(R.drawable.red_model_four_normal));

                }
                break;
            // 0x06 belongs to button three and 0x07 to button four, matching the bytes the mode
            // buttons send.
            case 0x06:
                if (Constant.INIT_PRODUCT == 0x06 || Constant.INIT_PRODUCT == 0x07) {
                    mDataBing.ibtnModelOne.setImageDrawable(getResources().getDrawable(R.drawable.blue_model_one_normal));
                    mDataBing.ibtnModelTwo.setImageDrawable(getResources().getDrawable(R.drawable.blue_model_two_normal));
                    mDataBing.ibtnModelThree.setImageDrawable(getResources().getDrawable(R.drawable.blue_model_three_checked));
                    mDataBing.ibtnModelFour.setImageDrawable(getResources().getDrawable(R.drawable.blue_model_four_normal));

                } else if (Constant.INIT_PRODUCT == 0x08) {

                    mDataBing.ibtnModelOne.setImageDrawable(getResources().getDrawable(R.drawable.red_model_one_normal));
                    mDataBing.ibtnModelTwo.setImageDrawable(getResources().getDrawable(R.drawable.red_model_two_normal));
                    mDataBing.ibtnModelThree.setImageDrawable(getResources().getDrawable(R.drawable.red_model_three_checked));
                    mDataBing.ibtnModelFour.setImageDrawable(getResources().getDrawable(R.drawable.red_model_four_normal));
                }
                break;
            case 0x07:
                if (Constant.INIT_PRODUCT == 0x06 || Constant.INIT_PRODUCT == 0x07) {
                    mDataBing.ibtnModelOne.setImageDrawable(getResources().getDrawable(R.drawable.blue_model_one_normal));
                    mDataBing.ibtnModelTwo.setImageDrawable(getResources().getDrawable(R.drawable.blue_model_two_normal));
                    mDataBing.ibtnModelThree.setImageDrawable(getResources().getDrawable(R.drawable.blue_model_three_normal));
                    mDataBing.ibtnModelFour.setImageDrawable(getResources().getDrawable(R.drawable.blue_model_four_checked));

                } else if (Constant.INIT_PRODUCT == 0x08) {

                    mDataBing.ibtnModelOne.setImageDrawable(getResources().getDrawable(R.drawable.red_model_one_normal));
                    mDataBing.ibtnModelTwo.setImageDrawable(getResources().getDrawable(R.drawable.red_model_two_normal));
                    mDataBing.ibtnModelThree.setImageDrawable(getResources().getDrawable(R.drawable.red_model_three_normal));
                    mDataBing.ibtnModelFour.setImageDrawable(getResources().getDrawable(R.drawable.red_model_four_checked));

                }
                break;
        }
    }

    /**
     * Creates and shows a dialog that closes neither on a touch outside it nor on Back, and stores
     * it in progressDialog. The field is overwritten without dismissing an earlier dialog, which
     * is why the service-discovery branch dismisses the previous one before calling this.
     */
    private void initProgressDialog(Context context, String strMessage) {
        // 创建ProgressDialog对象
        progressDialog = new ProgressDialog(context,R.style.progressDialog);
        // 设置ProgressDialog 提示信息
        progressDialog.setMessage(strMessage);
        //设置点击屏幕不会消失
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);//设置点击返回按钮不会退出
        // 让ProgressDialog显示
        progressDialog.show();
    }

    /**
     * Timeout run by mHandler when the awaited connection or sync has not finished. It closes the
     * dialog, redraws from the current state and shows a failure toast chosen by the message it
     * was built with.
     */
    class ConnRunnable implements Runnable {
        /**
         * Dialog message text this timeout belongs to; run compares it with string resources to
         * pick the toast.
         */
        private String toast;
        public ConnRunnable(String toast){
            this.toast = toast;
        }
        @Override
        public void run() {
            // Clearing the field after dismissing lets later checks see that no dialog is showing.
            if (progressDialog!=null&&progressDialog.isShowing()){
                progressDialog.dismiss();
                progressDialog = null;
            }
            initData();
            // Matched by text: tip_sync_info_doing (the 3 s sync wait) gives tip_sync_info_failed,
            // connection_doing (the 10 s connect wait) gives toast_msg3, and any other text shows
            // no toast.
            if (toast.equals(getResources().getString(R.string.tip_sync_info_doing))){
                ToastUtils.showShort(getResources().getString(R.string.tip_sync_info_failed));
            }else if (toast.equals(getResources().getString(R.string.connection_doing))){
                ToastUtils.showShort(getResources().getString(R.string.toast_msg3));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers on every resume because onPause unregisters. The following initData shows
        // any change made to the shared Constant values while this screen was paused.
        BLEDeviceManager.getInstance().API_register_BLE_callback(mBleCallback);
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here until the next onResume this screen's callback is not registered with the
        // manager.
        BLEDeviceManager.getInstance().API_unregister_BLE_callback(mBleCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending timeout on the static handler, which would otherwise run against this
        // destroyed screen. It also dismisses a showing dialog so its window is not leaked.
        mHandler.removeCallbacks(connRunnable);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void on_connection_state_changed(BLEDeviceManager.BLE_STATE_TYPE state_type, String remoteAddr) {
        // Only two states are handled here. Losing all connections shows a toast and the plain
        // Bluetooth icon. Service discovery marks the icon as connected and starts the info-sync
        // wait; every other state is ignored.
        switch (state_type) {
            case BLE_STATE_DISCONNECT_ALL:
                ToastUtils.showShort(getResources().getString(R.string.bt_disconnection));
                ivBlue.setImageResource(R.drawable.blue_tooth);
                break;
            case BLE_STATE_SERVICE_DISCOVER:
                ivBlue.setImageResource(R.drawable.blue_tooth_state);
                // The connecting dialog opened by the Bluetooth icon is replaced by the sync
                // dialog, so it is dismissed first.
                if (progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                initProgressDialog(FunctionActivity.this,getResources().getString(R.string.tip_sync_info_doing));
                //3s字符同步超时退出
                mHandler.removeCallbacks(connRunnable);
                // Replaces the 10 s connect timeout with a 3000 ms sync timeout. A 0x01 reply in
                // on_recv_dat cancels it; otherwise the ConnRunnable reports sync failure.
                connRunnable = new ConnRunnable(getResources().getString(R.string.tip_sync_info_doing));
                mHandler.postDelayed(connRunnable, 3000);
                break;
            default:
                break;
        }
    }

    @Override
    public void on_get_chara(BluetoothGattCharacteristic bluetoothGattCharacteristic, String remoteAddr) {

    }

    @Override
    public void on_recv_dat(BluetoothGattCharacteristic bluetoothGattCharacteristic, String remoteAddr) {
        // Dispatches on the first byte of the characteristic value. 0x01 ends the sync wait. Types
        // 0x82 to 0x86 each carry one state byte and are handled only when the value is exactly
        // two bytes long; other lengths are ignored.
        byte[] cmd = bluetoothGattCharacteristic.getValue();
        switch (cmd[0]) {
            // Module attributes: the dialog is dismissed, the 3 s timeout cancelled and the screen
            // redrawn from the Constant values. The bytes after the type are not read here.
            case 0x01:
                // 模块属性(返回所有)
                if (progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                mHandler.removeCallbacks(connRunnable);
                initData();
                break;
            // The cast is needed because Java bytes are signed: 0x82 is 130, outside the byte
            // range, and (byte) 0x82 is -126, which is what cmd[0] holds for that byte.
            case (byte) 0x82:
                // 激光模式
                if (cmd.length == 2){
                    switch (cmd[1]) {
                        case 0x00:
                            Constant.INIT_LASER_MODE = 0x00;
                            initLaserColor(Constant.INIT_LASER_MODE);
                            break;
                        case 0x01:
                            Constant.INIT_LASER_MODE = 0x01;
                            initLaserColor(Constant.INIT_LASER_MODE);
                            break;
                        case 0x02:
                            Constant.INIT_LASER_MODE = 0x02;
                            initLaserColor(Constant.INIT_LASER_MODE);
                            break;
                        case 0x06:
                            Constant.INIT_LASER_MODE = 0x06;
                            initLaserColor(Constant.INIT_LASER_MODE);
                            break;
                        case 0x07:
                            Constant.INIT_LASER_MODE = 0x07;
                            initLaserColor(Constant.INIT_LASER_MODE);
                            break;
                    }
                }
                break;
            case (byte) 0x83:
                //激光功率量
                if (cmd.length == 2) {
                    switch (cmd[1]) {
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
                    }
                }
                break;
            case (byte) 0x84:
                //电池电量状态
                if (cmd.length == 2) {
                    switch (cmd[1]) {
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
                    }
                }
                break;
            case (byte) 0x85:
                //工作模式
                if (cmd.length == 2) {
                    switch (cmd[1]) {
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
                    }
                }
                break;
            case (byte) 0x86:
                //接收器工作模式
                if (cmd.length == 2) {
                    Drawable leftDrawable;
                    switch (cmd[1]) {
                        case 0x01:
                            Constant.INIT_RECEIVER_MODE = 0x01;
                            leftDrawable = getResources().getDrawable(R.drawable.receiver_off);
                            mDataBing.tvReceiver.setCompoundDrawablesWithIntrinsicBounds(null, leftDrawable, null, null);
                            mDataBing.tvReceiver.setTextColor(getResources().getColor(R.color.color_80E14A31));
                            mDataBing.tvReceiver.setText(getResources().getString(R.string.receiver_off));
                            receiverFlag = true;
                            break;
                        case 0x02:
                            Constant.INIT_RECEIVER_MODE = 0x02;
                            leftDrawable = getResources().getDrawable(R.drawable.receiver_on);
                            mDataBing.tvReceiver.setCompoundDrawablesWithIntrinsicBounds(null, leftDrawable, null, null);
                            mDataBing.tvReceiver.setTextColor(getResources().getColor(R.color.color_E14A31));
                            mDataBing.tvReceiver.setText(getResources().getString(R.string.receiver_on));
                            receiverFlag = false;
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public void on_send_dat(BluetoothGattCharacteristic bluetoothGattCharacteristic, int status, String remoteAddr) {

    }

    @Override
    public void on_update_device_list(BLEDeviceManager.BLE_UPDATE_LIST_TYPE list_type, String remoteAddr) {

    }

    /**
     * Nothing is rolled back on a send timeout. Labels changed by a click stay as drawn until a
     * 0x82 or 0x86 reply or an initData call redraws them.
     */
    @Override
    public void on_send_timeout(byte[] cmd, String remoteAddr) {

    }
}
