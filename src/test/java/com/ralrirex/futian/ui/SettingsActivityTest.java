/*
 * Checks the settings screen: switching the app language through a number picker dialog and seeing
 * texts change on this screen and on the panel, connect and sync waits that end without stray
 * toasts, and the contact row starting a dial intent.
 */
package com.ralrirex.futian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralrirex.futian.AppTest;
import com.ralrirex.futian.R;
import com.ralrirex.normalLib.BLEDeviceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsActivityTest extends AppTest {

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Finds the view of the type, or the text view showing the text, in the tree. */
    private static View find(View view, Class<?> type, String text) {
        // When text is given the view is cast to TextView, so a text search must pass a TextView
        // type; the walk is depth-first and returns the first match in child order, or null.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the language row, turns the picker's wheel to the option and confirms it. */
    private SettingsActivity pickLanguage(SettingsActivity settings, int option) {
        tap(settings, R.id.fl_language);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The dialog's own decor view is searched, since its picker and confirm button are not in
        // the activity's layout.
        View content = picker.getWindow().getDecorView();
        ((NumberPicker) find(content, NumberPicker.class, null)).setValue(option);
        find(content, TextView.class, settings.getString(R.string.confirm)).performClick();
        phone.run(500);
        // The screen in front is returned rather than the argument, because after a language
        // change the settings screen shown may be another instance, and callers must read that
        // one.
        return (SettingsActivity) phone.front();
    }

    @Test
    public void switchesTheAppToEnglishAndBack() throws Exception {
        tap(openPanel(), R.id.tv_funtion3);
        SettingsActivity settings = phone.open(SettingsActivity.class);
        assertEquals("中文简体", text(settings.getWindow().getDecorView(), R.id.tv_language));
        assertEquals("v1.0.0", text(settings.getWindow().getDecorView(), R.id.tv_version));

        // Option 1 gives English and option 0 gives Chinese, as the assertions after each pick
        // show.
        settings = pickLanguage(settings, 1);
        assertEquals("English", text(settings.getWindow().getDecorView(), R.id.tv_language));
        assertEquals("Settings", text(settings.getWindow().getDecorView(), R.id.tv_title));
        // Going back must show the panel in the new language too, so the change reaches screens
        // beyond settings.
        phone.back();
        phone.run(500);
        FirstActivity first = (FirstActivity) phone.front();
        assertEquals("Device settings", text(first.getWindow().getDecorView(), R.id.tv_funtion1));

        tap(first, R.id.tv_funtion3);
        settings = pickLanguage(phone.open(SettingsActivity.class), 0);
        assertEquals("中文简体", text(settings.getWindow().getDecorView(), R.id.tv_language));
        assertEquals("设置", text(settings.getWindow().getDecorView(), R.id.tv_title));
    }

    @Test
    public void syncAndConnectTimeoutsEndWithTheirWait() throws Exception {
        tap(openPanel(), R.id.tv_funtion3);
        SettingsActivity settings = phone.open(SettingsActivity.class);
        // Two taps on the Bluetooth icon start a connect and sync; after three seconds the link
        // must be up with no sync-failed toast.
        tap(settings, R.id.iv_blue);
        tap(settings, R.id.iv_blue);
        phone.run(3000);
        assertTrue(BLEDeviceManager.getInstance().API_get_connect_state());
        assertFalse(ShadowToast.showedCustomToast(settings.getString(R.string.tip_sync_info_failed), android.R.id.message));

        // connecting when the screen is closed
        laser.outOfRange();
        phone.run(100);
        // With the laser out of range this tap starts a connect that cannot succeed; closing the
        // screen must drop its timeout, so no timeout toast shows after ten seconds.
        tap(settings, R.id.iv_blue);
        phone.back();
        phone.run(10_000);
        assertFalse(ShadowToast.showedCustomToast(settings.getString(R.string.toast_msg3), android.R.id.message));
    }

    @Test
    public void contactRowDialsTheServiceNumber() throws Exception {
        tap(openPanel(), R.id.tv_funtion3);
        SettingsActivity settings = phone.open(SettingsActivity.class);
        tap(settings, R.id.fl_contact);
        Intent dial = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000-00000000", dial.getDataString());
    }
}
