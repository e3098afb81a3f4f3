/*
 * The host's part of starting and running the app, which Android does on a phone and
 * Robolectric leaves to its caller: it starts the app from the launcher, creates and starts
 * BLEDeviceManager when MainActivity binds it (BIND_AUTO_CREATE), brings up each activity the
 * app asks for over the one in front, and lets time pass. The phone has Bluetooth, location on,
 * and the app allowed to use location.
 */
package com.ralrirex.futian.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.ralrirex.futian.ui.MainActivity;
import com.ralrirex.normalLib.BLEDeviceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    public Phone() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Starts the app as its launcher icon does. */
    public MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).create();
        // onCreate bound the service (BIND_AUTO_CREATE) and started it
        Robolectric.buildService(BLEDeviceManager.class).create().startCommand(0, 1);
        screens.push(main.start().postCreate(null).resume().visible().topActivityResumed(true));
        return main.get();
    }

    /** Brings up the activity the app last asked to start, over the one in front. */
    public <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new IllegalStateException("the app did not ask for " + type.getSimpleName() + " but for " + intent);
        }
        if (!screens.isEmpty()) {
            screens.peek().pause().stop();
        }
        return show(Robolectric.buildActivity(type, intent));
    }

    private <T extends Activity> T show(ActivityController<T> controller) {
        screens.push(controller.setup());
        return controller.get();
    }

    /** The activity in front. */
    public Activity front() {
        return screens.peek().get();
    }

    /** The Back key: the activity in front finishes and the one below comes back. */
    public void back() {
        screens.pop().pause().stop().destroy();
        if (!screens.isEmpty()) {
            screens.peek().restart().start().resume();
        }
    }

    /** Lets time pass on the main thread. */
    public void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets time pass, on the main thread and as much in real time for the app's own threads, until the condition holds. */
    public boolean runUntil(BooleanSupplier condition, long maxMs) throws InterruptedException {
        for (long t = 0; t < maxMs && !condition.getAsBoolean(); t += 50) {
            run(50);
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
