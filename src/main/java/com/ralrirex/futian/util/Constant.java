package com.ralrirex.futian.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ralrirex.futian.R;

/**
 * The instrument's state as the screens share it, and the icons that show it.
 */
public class Constant {
    /** First byte of the command last sent: an answer starting with it stops the resending. */
    public static byte ORDER = 0x00;

    /** Synced from the instrument's 8-byte answer to 01 and its 82-86 reports. */
    public static byte INIT_LASER_MODE = 0x00;
    public static byte INIT_BATTERY = 0x00;
    public static byte INIT_WORK_MODE = 0x00;
    public static byte INIT_RECEIVER_MODE = 0x00;
    public static byte INIT_POWER_CONTROL = 0x00;
    public static byte INIT_PRODUCT = 0x00;
    public static byte INIT_CUSTOMER = 0x00;

    /** The state above has been synced. */
    public static boolean IS_INIT = false;
    /** The device list is not in front: a new connection syncs at once. */
    public static boolean FIRST_INIT_DATA = false;

    /** Top-bar battery icons for levels 1 (full) to 6 (empty). */
    public static final int[] STATEICON = {R.drawable.state_battery_1, R.drawable.state_battery_2,
            R.drawable.state_battery_3, R.drawable.state_battery_4, R.drawable.state_battery_5,
            R.drawable.state_battery_6};
    /** The battery screen's pictures for levels 1 (full) to 6 (empty). */
    public static final int[] BATTERYICON = {R.drawable.battery_1, R.drawable.battery_2,
            R.drawable.battery_3, R.drawable.battery_4, R.drawable.battery_5, R.drawable.battery_6};

    /** The app's version, as the manifest names it. */
    public static String getAPPVersionCodeFromAPP(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
