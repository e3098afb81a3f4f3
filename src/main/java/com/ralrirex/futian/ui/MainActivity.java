/*
 * Drives the start screen of a BLE device search. It binds and starts the BLEDeviceManager
 * service; once connected, the service clears its stored device table and starts a scan, and the
 * user is asked to turn on Bluetooth and location when needed. A background ProgressRunable moves
 * a progress view forward in 40 ms steps. Meanwhile on_update_device_list refreshes the shared
 * scanItems list from the service's scan table, and the first time that list is non-empty the
 * runnable opens SearchBlueToothActivity and stops the scan. A stored tip flag decides whether the
 * search starts at once or waits for a confirmation popup, and onDestroy disconnects a connected
 * device and unbinds.
 */
package com.ralrirex.futian.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.nevermore.oceans.global.account.AccountHelper;
import com.ralrirex.futian.R;
import com.ralrirex.futian.base.BaseBindingActivity;
import com.ralrirex.futian.databinding.ActivityMainBinding;
import com.ralrirex.normalLib.BLECallback;
import com.ralrirex.normalLib.BLECallbackItem;
import com.ralrirex.normalLib.BLEDeviceManager;
import com.ralrirex.normalLib.BLEDeviceManager.BLE_ENABLE_STATE;
import com.ralrirex.normalLib.BLEDeviceManager.BLE_TABLE_TYPE;
import com.ralrirex.normalLib.BLEDeviceManager.NORMAL_LIB_TYPE;
import com.ralrirex.normalLib.BLEDeviceManager.TABLE_DBEAN_TYPE;
import com.ralrirex.normalLib.BLEDeviceManager.TABLE_DINFO_TYPE;
import com.ralrirex.normalLib.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseBindingActivity<ActivityMainBinding> implements BLECallback {

    private final String TAG = "MainActivity";

    private static final int REQUEST_CODE_BLUETOOTH_ON = 100;//蓝牙开启请求code
    /**
     * onActivityResult handles this code in the same branch as REQUEST_CODE_BLUETOOTH_ON.
     */
    private static final int REQUEST_OPEN_BT_CODE = 1;
    private static final int REQUEST_LOCATION_STEP1 = 2;//android6.0 开启位置请求权限
    private static final int REQUEST_LOCATION_STEP2 = 3;//android6.0 接受系统开启位置权限响应
    /**
     * Request code sent with the storage permission request in isGrantExternalRW; onActivityResult
     * reruns checkBle for it.
     */
    private static final int REQUEST_SDCARD = 4;


    /**
     * Stored tip flag as text; only the exact value "true" skips the first-use popup.
     */
    private String isTip;
    private PopupWindow popupWindow;

    private static Handler mHandler = new Handler();
    private BLECallbackItem mBleCallback;
    /**
     * With a total of 100 and one step per 40 ms sleep, a search that finds nothing runs for about
     * 4 seconds. mCurrentProgress is shared by every ProgressRunable thread.
     */
    private int mTotalProgress = 100;
    //当前的进度
    private int mCurrentProgress = 0;

    /**
     * on_update_device_list replaces this list as a whole, and ProgressRunable reads it from
     * another thread. Its size is the only signal the runnable uses to tell that a device was
     * found.
     */
    private List<DeviceBean> scanItems = new ArrayList<>();
    /**
     * Created while the activity is constructed on the main thread, so runnables that
     * ProgressRunable's worker thread posts here run on the main thread.
     */
    private Handler scanHandler = new Handler();

    @Override
    public void initView() {

        /* 创建BLE蓝牙服务 */
        Intent bindService = new Intent(MainActivity.this, BLEDeviceManager.class);
        // bindService leads to mServiceConnection.onServiceConnected, where the manager is
        // initialized and scanning starts. Calling startService as well keeps the service started
        // independently of this binding.
        bindService(bindService, mServiceConnection, BIND_AUTO_CREATE);
        startService(bindService);

        //注册蓝牙发现设备页面监听器
        mBleCallback = new BLECallbackItem(this, mHandler);

        isTip = AccountHelper.getInstance().getIstip(getApplicationContext());
        // "true" means the popup checkbox was ticked before, so the search banner and progress
        // thread start directly. Any other value hides the banner and schedules mRunnable to show
        // the popup after 500 ms.
        if (isTip.equals("true")) {
            mDataBing.rlTop.setVisibility(View.VISIBLE);
            mDataBing.llTop.setVisibility(View.VISIBLE);
            mDataBing.tvWelcome.setVisibility(View.VISIBLE);
            mDataBing.tvMsg1.setVisibility(View.VISIBLE);
            mDataBing.tvMsg2.setVisibility(View.VISIBLE);
            mDataBing.flProgress.setVisibility(View.VISIBLE);
            mDataBing.ivTips.setVisibility(View.GONE);
            mDataBing.ivSearch.setVisibility(View.GONE);
            // The scan itself is started by onServiceConnected; this thread only drives the
            // progress view and watches scanItems.
            new Thread(new ProgressRunable()).start();
        } else {
            mDataBing.rlTop.setVisibility(View.GONE);
            mDataBing.llTop.setVisibility(View.GONE);
            mDataBing.tvWelcome.setVisibility(View.GONE);
            mDataBing.tvMsg1.setVisibility(View.GONE);
            mDataBing.tvMsg2.setVisibility(View.GONE);
            mDataBing.flProgress.setVisibility(View.GONE);
            mDataBing.ivTips.setVisibility(View.GONE);
            mHandler.postDelayed(mRunnable, 500);
        }
        // Hides the battery icon inside the llTop layout on this screen.
        View view = mDataBing.llTop.findViewById(R.id.iv_battery);
        view.setVisibility(View.GONE);
        // Each icon restarts the scan with a new progress thread and hides both icons. The icons
        // come back only when a runnable posts its final reset.
        mDataBing.ivTips.setOnClickListener(v -> {
            new Thread(new ProgressRunable()).start();
            // 搜索蓝牙设备
            BLEDeviceManager.getInstance().API_start_scan();
            mDataBing.flProgress.setVisibility(View.VISIBLE);
            mDataBing.ivTips.setVisibility(View.GONE);
            mDataBing.ivSearch.setVisibility(View.GONE);
        });
        mDataBing.ivSearch.setOnClickListener(v -> {
            new Thread(new ProgressRunable()).start();
            BLEDeviceManager.getInstance().API_start_scan();
            mDataBing.flProgress.setVisibility(View.VISIBLE);
            mDataBing.ivTips.setVisibility(View.GONE);
            mDataBing.ivSearch.setVisibility(View.GONE);
        });
        // Runs on both branches, so on API 23+ a permission request or location dialog can appear
        // alongside the popup.
        checkBle();

    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // A newly inflated activity_main view serves only as the parent passed to
            // showAtLocation.
            showPop(LayoutInflater.from(getApplication()).inflate(R.layout.activity_main, null));
        }
    };


    /**
     * Shows the first-use popup centred over the given parent. Because it is focusable and
     * touchable outside, tapping outside dismisses it without running the confirm handler.
     */
    private void showPop(View view) {

        View view_alert = LayoutInflater.from(this).inflate(R.layout.pop_first, null);
        popupWindow = new PopupWindow(view_alert, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        Button btn = view_alert.findViewById(R.id.btn_confirm);
        CheckBox checkBox = view_alert.findViewById(R.id.checkbox);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDataBing.rlTop.setVisibility(View.VISIBLE);
                mDataBing.llTop.setVisibility(View.VISIBLE);
                mDataBing.tvWelcome.setVisibility(View.VISIBLE);
                mDataBing.tvMsg1.setVisibility(View.VISIBLE);
                mDataBing.tvMsg2.setVisibility(View.VISIBLE);
                mDataBing.flProgress.setVisibility(View.VISIBLE);
                mDataBing.ivSearch.setVisibility(View.GONE);

                // Storing "true" makes the next launch skip this popup through the check in
                // initView.
                if (checkBox.isChecked()) {
                    AccountHelper.getInstance().isTip(MainActivity.this.getApplicationContext(), "true");
                } else {
                    AccountHelper.getInstance().isTip(MainActivity.this.getApplicationContext(), "false");
                }
                popupWindow.dismiss();
                // When checkBle fails, it has already started a permission request or shown the
                // location dialog, and no progress thread starts here.
                if (!checkBle()) return;
                new Thread(new ProgressRunable()).start();

            }
        });
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }


    // ******************************************************************
    // callback function
    // ******************************************************************
    @Override
    public void on_connection_state_changed(BLEDeviceManager.BLE_STATE_TYPE state_type, String btAddr) {
        // Only logs the address; this screen does not act on connection state changes.
        Log.d(TAG, btAddr);
    }

    @Override
    public void on_get_chara(BluetoothGattCharacteristic chara, String btAddr) {
    }

    @Override
    public void on_recv_dat(BluetoothGattCharacteristic chara, String btAddr) {
    }

    @Override
    public void on_send_dat(BluetoothGattCharacteristic chara, int status, String btAddr) {
    }

    @Override
    public void on_send_timeout(byte[] dat, String btAddr) {
    }

    /**
     * Each start runs on its own thread and counts mCurrentProgress up to mTotalProgress, updating
     * tasksView every 40 ms. Example: if scanItems fills when progress is 30, the next tick sets
     * it to 31, opens SearchBlueToothActivity with extra act=main, stops the scan and leaves the
     * loop.
     */
    class ProgressRunable implements Runnable {
        @Override
        public void run() {
            while (mCurrentProgress < mTotalProgress) {
                mCurrentProgress += 1;
                mDataBing.tasksView.setProgress(mCurrentProgress);
                if (scanItems.size() > 0) {

                    Intent intent = new Intent();
                    intent.putExtra("act", "main");
                    intent.setClass(getApplicationContext(), SearchBlueToothActivity.class);
                    startActivity(intent);
                    // Jumping to the total also ends the loop of any other ProgressRunable thread
                    // at its next condition check, because the counter is shared.
                    mCurrentProgress = mTotalProgress;
                    BLEDeviceManager.getInstance().API_stop_scan();
                    break;

                }
                try {
                    Thread.sleep(40);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Both exit paths reach this post, so a search that finds nothing also hides the
            // progress view, shows both icons again and stops the scan.
            Looper.prepare();
            scanHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDataBing.flProgress.setVisibility(View.GONE);
                    mDataBing.ivTips.setVisibility(View.VISIBLE);
                    mDataBing.ivSearch.setVisibility(View.VISIBLE);
                    // Resetting here, not when a thread starts, is what gives the next tap a full
                    // 0 to 100 cycle.
                    mCurrentProgress = 0;
                    BLEDeviceManager.getInstance().API_stop_scan();
                }
            });
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }

    @Override
    public void on_update_device_list(BLEDeviceManager.BLE_UPDATE_LIST_TYPE list_type, String btAddr) {
        Log.d(TAG, "NNN " + "MainUI " + "on_update_device_list" + " listType:" + list_type + ", btAddr:" + btAddr);
        // Re-reads the scan table from the manager on every list change and swaps in the new list
        // that ProgressRunable polls.
        scanItems = BLEDeviceManager.getInstance().API_DB_device_get_items(BLEDeviceManager.TABLE_DBEAN_TYPE.TABLE_DBEAN_SCAN, btAddr);
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // If initialize(true) fails, the activity finishes before the library type, the
            // callback or the scan are set up.
            if (BLE_ENABLE_STATE.BLE_ENABLE_FAILED == BLEDeviceManager.getInstance().initialize(true)) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
                return;
            }
            // The library type and callback are registered before the scan starts, so
            // on_update_device_list receives its results.
            BLEDeviceManager.getInstance().API_set_libType(NORMAL_LIB_TYPE.LIB_QINRUI);
            BLEDeviceManager.getInstance().API_register_BLE_callback(mBleCallback);
            Log.d(TAG, "bind service successful.");
            // DB: delete old data
            BLEDeviceManager.getInstance().API_DB_table_delete(BLE_TABLE_TYPE.BLE_TABLE_DBEAN, TABLE_DBEAN_TYPE.TABLE_DBEAN_ALL, TABLE_DINFO_TYPE.TABLE_DINFO_NONE, "");
            BLEDeviceManager.getInstance().API_DB_table_show(BLE_TABLE_TYPE.BLE_TABLE_DBEAN);
            /* 打开底层蓝牙 */
            if (BLE_ENABLE_STATE.BLE_ENABLE_MANUAL == BLEDeviceManager.getInstance().initialize(false)) {
                turnOnBluetooth();
            }
            BLEDeviceManager.getInstance().API_start_scan();

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };


    /**
     * 打开蓝牙
     */
    private void turnOnBluetooth() {
        final Intent stateChangeIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        stateChangeIntent.setAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The answer arrives in onActivityResult under REQUEST_CODE_BLUETOOTH_ON, which reruns
        // checkBle unless the user cancelled.
        startActivityForResult(stateChangeIntent, REQUEST_CODE_BLUETOOTH_ON);
    }


    /**
     * 检查 位置权限
     */
    private Boolean checkBle() {

        /* 检查安卓版本在23之后是否开启位置权限*/
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkLocationStep1()) {
                Log.d(TAG, "!!!attention!!! checkLocationStep1 is failed.");
                return false;
            }
            if (!checkLocationStep2(getApplicationContext())) {
                Log.d(TAG, "!!!attention!!! checkLocationStep2 is failed.");
                AskForPermission();
                return false;
            }
        }
        return ret;
    }


    /**
     * 检查定位权限, 未授予时申请
     */
    private boolean checkLocationStep1() {
        // Checks only the coarse permission but requests coarse and fine together. The answer
        // comes back asynchronously, so false here means "requested", not "denied".
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_STEP1);
            return false;
        }
        return true;
    }


    /**
     * 检查手机定位是否开启
     */
    public boolean checkLocationStep2(Context context) {
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsProvider || networkProvider;
    }

    /**
     * 提交开启位置权限申请
     */
    private void AskForPermission() {
        // Cancel closes the dialog with nothing else done. Settings opens the location source
        // screen, and on return onActivityResult checks again and shows this dialog again while
        // both providers are still off.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom);
        builder.setTitle("Note");
        builder.setMessage("App need location permission in android 6.0+, please open it.");

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(settingsIntent, REQUEST_LOCATION_STEP2);
            }
        });
        builder.create().show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode: " + requestCode + " " + "resultCode: " + resultCode);
        switch (requestCode) {
            case REQUEST_CODE_BLUETOOTH_ON:
            case REQUEST_OPEN_BT_CODE:
                // A cancelled result ends handling here; otherwise the permission and location
                // checks run again.
                if (resultCode == RESULT_CANCELED) return;
                checkBle();
                break;
            case REQUEST_LOCATION_STEP2:
                if (checkLocationStep2(getApplicationContext()) == true) {
                    /* 获取到地理位置权限*/
                } else {
                    /* 未获取到地理位置权限 */
                    AskForPermission();
                }
                break;
            case REQUEST_SDCARD:
                checkBle();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 权限
     */
    public boolean isGrantExternalRW(Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            /* 申请文件的读写权限 */
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_SDCARD);
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects only when the manager reports a connection, using the address stored in
        // account data rather than one from this screen's scan.
        if (BLEDeviceManager.getInstance().API_get_connect_state()) {
            BLEDeviceManager.getInstance().API_operate_device(BLEDeviceManager.BLE_OPT_TYPE.BLE_OPT_DISCONNECT_SINGLE, AccountHelper.getInstance().getBtaddr(getApplicationContext()));
        }
        // Balances the bindService call made in initView.
        unbindService(mServiceConnection);
    }
}
