package com.ralrirex.futian.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.ralrirex.futian.R;

import java.util.Locale;

/**
 * The app's language, chosen in the settings: 0 中文简体, 1 English.
 */
public class LocalManageUtil {
    private static final String PREFS_NAME = "language";
    private static final String KEY_SELECT = "select_language";

    /** The saved language's name, as the language picker lists it. */
    public static String getSelectLanguage(Context context) {
        return context.getString(getSelect(context) == 1 ? R.string.language_en : R.string.language_cn);
    }

    /** Saves the language and applies it to the app. */
    public static void saveSelectLanguage(Context context, int select) {
        prefs(context).edit().putInt(KEY_SELECT, select).apply();
        setLocal(context.getApplicationContext());
    }

    /** Applies the saved language to the resources of the context. */
    public static void setLocal(Context context) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(getSelect(context) == 1 ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private static int getSelect(Context context) {
        return prefs(context).getInt(KEY_SELECT, 0);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
