/*
 * Opens the power screen from the panel and checks that its seek bar and the laser's power level
 * stay in step both ways. Bar step s sends power 10 − s and shows (s + 1) × 10 percent, so a
 * starting power of 4 puts the bar at step 6 showing 70 percent. A receiver that is on blocks
 * power changes.
 */
package com.ralrirex.futian.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrirex.futian.AppTest;
import com.ralrirex.futian.R;

import org.junit.Test;

public class PowerControlActivityTest extends AppTest {

    private PowerControlActivity openPower() throws Exception {
        tap(openPanel(), R.id.tv_funtion2);
        return phone.open(PowerControlActivity.class);
    }

    /** The user drags the seek bar to the step and lets go. */
    private void seek(PowerControlActivity power, int step) {
        SeekBar bar = power.findViewById(R.id.search_bar);
        bar.setProgress(step);
        // Setting the progress alone sends nothing; the screen acts on the stop-tracking call, so
        // it is made by hand as a lifted finger would, then 500 ms pass for the send.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        phone.run(500);
    }

    private static String level(PowerControlActivity power) {
        return ((TextView) power.findViewById(R.id.tv_laser)).getText().toString();
    }

    @Test
    public void seekBarSendsEachLevel() throws Exception {
        laser.power = 0x04;
        PowerControlActivity power = openPower();
        assertEquals(6, ((SeekBar) power.findViewById(R.id.search_bar)).getProgress());
        assertEquals("激光亮度 70%", level(power));

        for (int step = 0; step <= 9; step++) {
            seek(power, step);
            // Step 0 expects power 10 and 10 percent; step 9 expects power 1 and 100 percent.
            assertArrayEquals(new byte[]{0x03, (byte) (10 - step)}, laser.lastCommand());
            assertEquals(10 - step, laser.power);
            assertEquals("激光亮度 " + (step + 1) * 10 + "%", level(power));
        }
    }

    @Test
    public void receiverOnRefusesPowerChange() throws Exception {
        PowerControlActivity power = openPower();
        // With the receiver reported on, a seek must be refused with a toast and no command.
        laser.report(0x86, 2);
        phone.run(100);
        int heard = laser.commands.size();
        seek(power, 3);
        assertEquals(heard, laser.commands.size());
        assertToast(R.string.toast_msg1);
    }

    @Test
    public void powerReportMovesTheSeekBar() throws Exception {
        PowerControlActivity power = openPower();
        // A power report of 8 maps back to step 10 − 8 = 2, shown as 30 percent.
        laser.report(0x83, 0x08);
        phone.run(100);
        assertEquals(2, ((SeekBar) power.findViewById(R.id.search_bar)).getProgress());
        assertEquals("激光亮度 30%", level(power));
    }
}
