package com.ralrirex.futian.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.ralrirex.futian.AppTest;
import com.ralrirex.futian.R;

import org.junit.Test;

/**
 * Checks the battery screen against the laser's battery level, first as the sync reports it and
 * then after a later 0x84 report.
 */
public class BatteryActivityTest extends AppTest {

    @Test
    public void showsBatteryAndFollowsItsReport() throws Exception {
        // Level 2 should show 80% and the second picture in both icon arrays.
        laser.battery = 2;
        tap(openPanel(), R.id.iv_battery);
        BatteryActivity battery = phone.open(BatteryActivity.class);
        TextView percent = battery.findViewById(R.id.tv_battery);
        assertEquals("80%", percent.getText().toString());
        assertEquals(R.drawable.battery_2, drawable(battery, R.id.iv_battery_icon));
        assertEquals(R.drawable.state_battery_2, drawable(battery, R.id.iv_battery));

        // Report 0x84 carries the level: 6 should show 0% and the last picture on the screen that
        // is already open.
        laser.report(0x84, 6);
        phone.run(100);
        assertEquals("0%", percent.getText().toString());
        assertEquals(R.drawable.battery_6, drawable(battery, R.id.iv_battery_icon));
    }
}
