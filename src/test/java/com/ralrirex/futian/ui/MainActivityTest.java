/*
 * Launches the start screen under differing saved state, laser range and location settings, and
 * checks what the user sees: the first-start tip, the scan progress, the search button when
 * nothing is found, and the way on to the device list. The saved tip flag and the laser's range
 * are set before launch, since the screen acts on them as it starts.
 */
package com.ralrirex.futian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;

import com.nevermore.oceans.global.account.AccountHelper;
import com.ralrirex.futian.AppTest;
import com.ralrirex.futian.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class MainActivityTest extends AppTest {

    @Test
    public void firstStartShowsTipThenOpensDeviceList() throws Exception {
        MainActivity main = phone.launch();
        // The tip appears only after a delay, so the clock is advanced 600 ms before the popup is
        // looked up.
        phone.run(600);
        PopupWindow tip = shadowOf(phone.app).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.tv_welcome).getVisibility());

        // Ticking the checkbox before confirming is what stores the tip flag as "true", which lets
        // later launches skip the tip.
        tip.getContentView().findViewById(R.id.checkbox).performClick();
        tip.getContentView().findViewById(R.id.btn_confirm).performClick();
        assertFalse(tip.isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_welcome).getVisibility());
        assertEquals("true", AccountHelper.getInstance().getIstip(phone.app));
        assertEquals(View.GONE, main.findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_alarm).getVisibility());

        awaitDeviceList();
        // back on this screen, a scan can start again
        assertEquals(View.GONE, main.findViewById(R.id.fl_progress).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_tips).getVisibility());
        // The device list is told it was opened from the main screen through the "act" extra,
        // value "main".
        Intent next = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(SearchBlueToothActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("act"));
    }

    @Test
    public void noDeviceFoundShowsSearchWhichScansAgain() throws Exception {
        laser.outOfRange();
        // Marking the tip as seen skips the popup, so the scan starts at once with its progress
        // showing.
        AccountHelper.getInstance().isTip(phone.app, "true");
        MainActivity main = phone.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_progress).getVisibility());
        // Waits up to 8 seconds of the phone's time for the scan to give up and show the search
        // button.
        assertTrue(phone.runUntil(() -> main.findViewById(R.id.iv_search).getVisibility() == View.VISIBLE, 8000));
        assertEquals(View.GONE, main.findViewById(R.id.fl_progress).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_tips).getVisibility());
        // the scan's thread has ended
        assertTrue(phone.runUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().endsWith("MainActivity$ProgressRunable")), 1000));

        laser.backInRange();
        // With the laser back in range, tapping search restarts the scan, and this time it reaches
        // the device list.
        main.findViewById(R.id.iv_search).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_progress).getVisibility());
        awaitDeviceList();
        phone.open(SearchBlueToothActivity.class);
    }

    @Test
    public void locationPermissionAndServiceAreChecked() throws Exception {
        shadowOf(phone.app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = phone.launch();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Drains the start queued around the permission request so later checks see only screens
        // started afterwards.
        shadowOf(phone.app).getNextStartedActivity();

        // the user allows it, but location is off
        shadowOf(phone.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both location providers are turned off so the screen finds location disabled once the
        // permission is granted.
        shadowOf(phone.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(phone.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        phone.run(600);
        shadowOf(phone.app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.run(100);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(phone.app).getNextStartedActivity().getAction());
        // no scan progress: the device list is not opened
        assertFalse(phone.runUntil(() -> shadowOf(phone.app).peekNextStartedActivity() != null, 1000));
    }
}
