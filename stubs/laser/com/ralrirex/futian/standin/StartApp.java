/*
 * The README's start command (mvn -q test -Dtest=StartApp): Robolectric starts the app as Android
 * does, with the laser level's stand-in switched on nearby, runs it for a few seconds and prints
 * what the screen shows.
 */
package com.ralrirex.futian.standin;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrirex.futian.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Not kept in a variable, because the advertising runnable it posts and its connection
        // interceptor keep it alive and working.
        new LaserLevel("A4:C1:38:69:95:00", "FT-Laser").switchOn();
        Phone phone = new Phone();
        MainActivity main = phone.launch();
        // Only main-looper time advances, enough for about 30 of the level's 100 ms advertising
        // rounds; the app's other threads are not waited for.
        phone.run(3000);

        StringBuilder screen = new StringBuilder("==== " + main.getClass().getSimpleName() + "\n");
        print(main.getWindow().getDecorView(), screen);
        // Only the most recent popup is checked, and isShowing skips one already dismissed.
        PopupWindow popup = shadowOf(phone.app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            screen.append("==== popup\n");
            print(popup.getContentView(), screen);
        }
        System.out.println(screen);
    }

    private static void print(View view, StringBuilder screen) {
        // A hidden view drops its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // CheckBox extends Button, which extends TextView, so the most specific test must come
        // first or checkboxes would print as buttons.
        if (view instanceof CheckBox) {
            screen.append(((CheckBox) view).isChecked() ? "[x] " : "[ ] ").append(((CheckBox) view).getText()).append('\n');
        } else if (view instanceof Button) {
            screen.append('[').append(((Button) view).getText()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
            CharSequence word = view.getContentDescription();
            // With no content description, the view's id resource name is printed in brackets
            // instead.
            screen.append("(").append(word != null ? word : view.getResources().getResourceEntryName(view.getId())).append(")\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
