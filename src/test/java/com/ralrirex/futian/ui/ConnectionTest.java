/*
 * Drives the control panel through losing and regaining the laser, and checks how reports from the
 * instrument are shown and answered. Each test first opens the panel as a user would. The syncs
 * helper counts one-byte 01 commands in the laser's log, so a test can tell how often the app
 * synced.
 */
package com.ralrirex.futian.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ralrirex.futian.AppTest;
import com.ralrirex.futian.R;
import com.ralrirex.futian.util.Constant;
import com.ralrirex.normalLib.BLEDeviceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J9: connection and the instrument's reports, on the control panel. */
public class ConnectionTest extends AppTest {

    /**
     * Counts only one-byte commands of 0x01; for example, the log [01], [85 02], [01] gives 2.
     */
    private static int syncs(List<byte[]> commands) {
        int n = 0;
        for (byte[] command : commands) {
            n += command.length == 1 && command[0] == 0x01 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void outOfRangeClearsStateAndReconnectsWhenBack() throws Exception {
        FirstActivity first = openPanel();
        laser.outOfRange();
        phone.run(100);
        assertToast(R.string.bt_disconnection);
        assertEquals(R.drawable.blue_tooth, drawable(first, R.id.iv_blue));
        // Losing the laser should reset the shared state to its zero values.
        assertFalse(Constant.IS_INIT);
        assertEquals(0, Constant.INIT_BATTERY);

        laser.backInRange();
        phone.run(1000);
        assertTrue(BLEDeviceManager.getInstance().API_get_connect_state());
        assertEquals(R.drawable.blue_tooth_state, drawable(first, R.id.iv_blue));
        // Two syncs: one when the panel first opened and one after the reconnect.
        assertEquals(2, syncs(laser.commands));
        assertTrue(Constant.IS_INIT);
    }

    @Test
    public void blueIconDisconnectsAndConnectsAgain() throws Exception {
        FirstActivity first = openPanel();
        // A tap while connected disconnects, and the second tap below connects again.
        tap(first, R.id.iv_blue);
        assertFalse(BLEDeviceManager.getInstance().API_get_connect_state());
        assertToast(R.string.bt_disconnection);
        assertEquals(R.drawable.blue_tooth, drawable(first, R.id.iv_blue));

        tap(first, R.id.iv_blue);
        phone.run(1000);
        assertTrue(BLEDeviceManager.getInstance().API_get_connect_state());
        assertEquals(2, syncs(laser.commands));
        // no connect timeout after it
        phone.run(6000);
        // toast_msg3 would show if a connect timeout still fired after the reconnect.
        assertFalse(ShadowToast.showedCustomToast(first.getString(R.string.toast_msg3), android.R.id.message));
    }

    @Test
    public void reportsAreAcknowledgedAndShown() throws Exception {
        FirstActivity first = openPanel();
        TextView power = first.findViewById(R.id.tv_funtion2);

        // 0x85 with value 2 shows the alarm icon, and the app answers by echoing the report's two
        // bytes.
        laser.report(0x85, 2);
        phone.run(100);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_alarm).getVisibility());
        assertArrayEquals(new byte[]{(byte) 0x85, 0x02}, laser.lastCommand());
        // Value 3 hides the alarm and shows the lock instead.
        laser.report(0x85, 3);
        phone.run(100);
        assertEquals(View.GONE, first.findViewById(R.id.iv_alarm).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_lock).getVisibility());
        laser.report(0x84, 4);
        phone.run(100);
        assertEquals(R.drawable.state_battery_4, drawable(first, R.id.iv_battery));
        laser.report(0x86, 2);
        phone.run(100);
        // 0x86 with value 2 greys the power-control text (0xFF999999), and value 1 makes it black
        // again.
        assertEquals(0xFF999999, power.getCurrentTextColor());
        laser.report(0x86, 1);
        phone.run(100);
        assertEquals(0xFF000000, power.getCurrentTextColor());
        laser.report(0x82, 5);
        phone.run(100);
        assertEquals(5, Constant.INIT_LASER_MODE);
        // 0x83 updates INIT_POWER_CONTROL and is echoed back, as 0x85 is.
        laser.report(0x83, 7);
        phone.run(100);
        assertEquals(7, Constant.INIT_POWER_CONTROL);
        assertArrayEquals(new byte[]{(byte) 0x83, 0x07}, laser.lastCommand());
    }
}
