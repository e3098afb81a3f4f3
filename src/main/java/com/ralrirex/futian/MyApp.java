/*
 * Holds the running Application in a static field from onCreate on, and applies the saved language
 * to its resources before any activity is created.
 */
package com.ralrirex.futian;

import android.app.Activity;
import android.app.Application;

import com.ralrirex.futian.util.LocalManageUtil;

import java.util.ArrayList;
import java.util.List;

public class MyApp extends Application {
    /** The open activities, oldest first. */
    public static List<Activity> activities = new ArrayList<>();

    private static MyApp instance;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        LocalManageUtil.setLocal(this);
    }
}
