/*
 * Drives the function screen from the control panel and checks both sides of each action: the
 * bytes the laser instrument receives and its resulting state, and the button images and labels
 * the screen shows. Instrument reports flowing back are checked to update the screen the same way.
 * A mode tap after the link drops is checked to send nothing and to warn with a toast instead.
 */
package com.ralrirex.futian.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.ImageButton;
import android.widget.TextView;

import com.ralrirex.futian.AppTest;
import com.ralrirex.futian.R;

import org.junit.Test;

public class FunctionActivityTest extends AppTest {

    /**
     * Opens the panel and taps its first function entry, then phone.open yields the function
     * screen that tap started, so the tap must come first.
     */
    private FunctionActivity openFunctions() throws Exception {
        tap(openPanel(), R.id.tv_funtion1);
        return phone.open(FunctionActivity.class);
    }

    private static String text(FunctionActivity function, int id) {
        return ((TextView) function.findViewById(id)).getText().toString();
    }

    @Test
    public void laserModesAndOffReachTheInstrument() throws Exception {
        FunctionActivity function = openFunctions();
        // The three arrays are parallel: index i pairs a button with the mode byte it sends and
        // the checked image it must show, e.g. the third button sends {0x02, 0x06} and shows
        // blue_model_three_checked.
        int[] buttons = {R.id.ibtn_model_one, R.id.ibtn_model_two, R.id.ibtn_model_three, R.id.ibtn_model_four};
        int[] modes = {1, 2, 6, 7};
        int[] checked = {R.drawable.blue_model_one_checked, R.drawable.blue_model_two_checked,
                R.drawable.blue_model_three_checked, R.drawable.blue_model_four_checked};
        for (int i = 0; i < 4; i++) {
            tap(function, buttons[i]);
            assertArrayEquals(new byte[]{0x02, (byte) modes[i]}, laser.lastCommand());
            assertEquals(modes[i], laser.laser);
            assertEquals(checked[i], drawable(((ImageButton) function.findViewById(buttons[i])).getDrawable()));
            assertEquals(function.getString(R.string.laser_on), text(function, R.id.tv_laser));
        }

        // Tapping the laser label while a mode is on turns the laser off with mode byte 0, and the
        // last chosen button, the fourth, goes back to its normal image.
        tap(function, R.id.tv_laser);
        assertArrayEquals(new byte[]{0x02, 0x00}, laser.lastCommand());
        assertEquals(0, laser.laser);
        assertEquals(function.getString(R.string.laser_off), text(function, R.id.tv_laser));
        assertEquals(R.drawable.blue_model_four_normal, drawable(((ImageButton) function.findViewById(R.id.ibtn_model_four)).getDrawable()));
    }

    @Test
    public void redProductShowsRedModes() throws Exception {
        // The product is set before the screen opens so it picks the red image set; the tapped
        // second button is checked while the untapped first stays normal.
        laser.product = 8;
        FunctionActivity function = openFunctions();
        tap(function, R.id.ibtn_model_two);
        assertEquals(R.drawable.red_model_two_checked, drawable(((ImageButton) function.findViewById(R.id.ibtn_model_two)).getDrawable()));
        assertEquals(R.drawable.red_model_one_normal, drawable(((ImageButton) function.findViewById(R.id.ibtn_model_one)).getDrawable()));
    }

    @Test
    public void receiverOnAndOffReachTheInstrument() throws Exception {
        FunctionActivity function = openFunctions();
        // The receiver label toggles: the first tap sends 2 and shows on, the second sends 1 and
        // shows off.
        tap(function, R.id.tv_receiver);
        assertArrayEquals(new byte[]{0x06, 0x02}, laser.lastCommand());
        assertEquals(2, laser.receiver);
        assertEquals(function.getString(R.string.receiver_on), text(function, R.id.tv_receiver));

        tap(function, R.id.tv_receiver);
        assertArrayEquals(new byte[]{0x06, 0x01}, laser.lastCommand());
        assertEquals(1, laser.receiver);
        assertEquals(function.getString(R.string.receiver_off), text(function, R.id.tv_receiver));
    }

    @Test
    public void instrumentReportsUpdateTheModes() throws Exception {
        FunctionActivity function = openFunctions();
        // Each report gets 100 ms to reach the screen before the next; a mode report of 6 checks
        // the third button and a receiver report of 2 shows the receiver as on.
        laser.report(0x82, 6);
        phone.run(100);
        laser.report(0x86, 2);
        phone.run(100);
        assertEquals(R.drawable.blue_model_three_checked, drawable(((ImageButton) function.findViewById(R.id.ibtn_model_three)).getDrawable()));
        assertEquals(function.getString(R.string.receiver_on), text(function, R.id.tv_receiver));
    }

    @Test
    public void modeTapWhileDisconnectedSendsNothing() throws Exception {
        FunctionActivity function = openFunctions();
        laser.outOfRange();
        phone.run(100);
        // The count is taken after the drop, so traffic caused by the disconnect itself is not
        // mistaken for a command from the tap.
        int heard = laser.commands.size();
        tap(function, R.id.ibtn_model_one);
        assertEquals(heard, laser.commands.size());
        assertToast(R.string.bt_disconnection);
    }
}
