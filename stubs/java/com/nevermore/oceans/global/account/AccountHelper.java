/*
 * Stand-in for com.nevermore.oceans' AccountHelper, which no registry serves: the app's
 * remembered values (the welcome tip's "don't show again" and the paired instrument),
 * kept in SharedPreferences so they last across starts. Only the members the app calls.
 */
package com.nevermore.oceans.global.account;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountHelper {
    private static final AccountHelper INSTANCE = new AccountHelper();

    public static AccountHelper getInstance() {
        return INSTANCE;
    }

    /** "true" once the welcome tip is not to be shown again; "" if never saved. */
    public String getIstip(Context context) {
        return prefs(context).getString("isTip", "");
    }

    public void isTip(Context context, String isTip) {
        prefs(context).edit().putString("isTip", isTip).apply();
    }

    /** The paired instrument's address; "" if none. */
    public String getBtaddr(Context context) {
        return prefs(context).getString("btAddr", "");
    }

    /** The paired instrument's name; "" if none. */
    public String getName(Context context) {
        return prefs(context).getString("name", "");
    }

    public void saveBtAddr(Context context, String btAddr, String name) {
        prefs(context).edit().putString("btAddr", btAddr).putString("name", name).apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }
}
