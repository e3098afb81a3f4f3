/*
 * Checks the control panel's sync with the laser and what its buttons open in each state of the
 * instrument. Tests set the laser's reported values before opening the panel, then inspect icons,
 * toasts and the commands the laser received. The opened helper taps a view and returns the class
 * of the screen started, or null if the tap started none.
 */
package com.ralrirex.futian.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralrirex.futian.AppTest;
import com.ralrirex.futian.R;
import com.ralrirex.futian.util.Constant;

import org.junit.Test;

public class FirstActivityTest extends AppTest {

    /**
     * Also asserts that a started screen receives the laser's address as its btAddr extra.
     */
    private Class<?> opened(FirstActivity first, int id) throws ClassNotFoundException {
        tap(first, id);
        Intent intent = shadowOf(phone.app).getNextStartedActivity();
        // Null means the tap was refused, so the tests check the toast instead.
        if (intent == null) {
            return null;
        }
        assertEquals(ADDRESS, intent.getStringExtra("btAddr"));
        return Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void syncShowsBatteryAndLock() throws Exception {
        // Battery level 3 and work mode 3 should show the third battery icon and the lock, with no
        // alarm.
        laser.battery = 3;
        laser.work = 3;
        FirstActivity first = openPanel();
        // The sync is a single 01 command, and because it is answered it is not sent again.
        assertEquals(1, laser.commands.size());
        assertArrayEquals(new byte[]{0x01}, laser.commands.get(0));
        assertToast(R.string.tip_sync_info_successful);
        assertTrue(Constant.IS_INIT);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_battery).getVisibility());
        assertEquals(R.drawable.state_battery_3, drawable(first, R.id.iv_battery));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.iv_alarm).getVisibility());

        // a short answer to 01 keeps what the sync showed
        laser.report(0x01, 0x02);
        // Even after the short answer, the lock remains as the sync set it.
        phone.run(100);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_lock).getVisibility());
    }

    @Test
    public void syncWithoutAnswerIsResentThenFails() throws Exception {
        // With a silent laser, the 01 is sent three times in all before the sync is reported as
        // failed.
        laser.answering = false;
        FirstActivity first = openPanel();
        phone.run(3000);
        assertEquals(3, laser.commands.size());
        assertToast(R.string.tip_sync_info_failed);
        assertEquals(View.GONE, first.findViewById(R.id.iv_battery).getVisibility());
        // a function button syncs first
        assertEquals(null, opened(first, R.id.tv_funtion1));
        // The refused tap sent 01 again, as the last command shows.
        assertArrayEquals(new byte[]{0x01}, laser.lastCommand());
    }

    @Test
    public void functionButtonsAndBatteryOpenTheirScreens() throws Exception {
        FirstActivity first = openPanel();
        // Each function button opens its own screen, and the battery icon opens the battery
        // screen.
        assertEquals(FunctionActivity.class, opened(first, R.id.tv_funtion1));
        assertEquals(PowerControlActivity.class, opened(first, R.id.tv_funtion2));
        assertEquals(SettingsActivity.class, opened(first, R.id.tv_funtion3));
        assertEquals(HelpActivity.class, opened(first, R.id.tv_funtion4));
        assertEquals(BatteryActivity.class, opened(first, R.id.iv_battery));
    }

    @Test
    public void otherCustomersInstrumentIsRefused() throws Exception {
        // With customer 2, the panel refuses the instrument with toast_info, and no function
        // button opens anything.
        laser.customer = 2;
        FirstActivity first = openPanel();
        assertToast(R.string.toast_info);
        assertEquals(null, opened(first, R.id.tv_funtion1));
        assertEquals(null, opened(first, R.id.tv_funtion2));
    }

    @Test
    public void powerControlGreyedForReceiverOnOrProductSeven() throws Exception {
        // Product 7 greys power control and leaves its normal icon; a tap shows toast_msg2.
        laser.product = 7;
        FirstActivity first = openPanel();
        TextView power = first.findViewById(R.id.tv_funtion2);
        assertEquals(0xFF999999, power.getCurrentTextColor());
        assertEquals(R.drawable.power_control_normal, drawable(power.getCompoundDrawables()[1]));
        assertEquals(null, opened(first, R.id.tv_funtion2));
        assertToast(R.string.toast_msg2);

        // the receiver is switched on at the instrument: checked before the product
        laser.report(0x86, 2);
        phone.run(100);
        assertEquals(null, opened(first, R.id.tv_funtion2));
        // With the receiver on, the tap shows toast_msg1 instead of the product's toast_msg2.
        assertToast(R.string.toast_msg1);
    }

    @Test
    public void tapWhileDisconnectedOpensNothing() throws Exception {
        // Once the laser is gone, a function tap shows bt_disconnection and opens nothing.
        FirstActivity first = openPanel();
        laser.outOfRange();
        phone.run(100);
        assertEquals(null, opened(first, R.id.tv_funtion1));
        assertToast(R.string.bt_disconnection);
    }
}
