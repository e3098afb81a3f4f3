package com.ralrirex.futian;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.Utils;
import com.nevermore.oceans.global.account.AccountHelper;
import com.ralrirex.futian.standin.LaserLevel;
import com.ralrirex.futian.standin.Phone;
import com.ralrirex.futian.ui.FirstActivity;
import com.ralrirex.futian.ui.SearchBlueToothActivity;
import com.ralrirex.futian.util.Constant;
import com.ralrirex.normalLib.BLEDeviceManager;
import com.ralrirex.normalLib.MyDbHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Base of the tests: each starts as a new process on a phone with the laser level switched on nearby.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Every screen the panel starts must carry this address as "btAddr".
     */
    protected static final String ADDRESS = "A4:C1:38:69:95:00";
    protected static final String NAME = "FT-Laser";

    protected Phone phone;
    protected LaserLevel laser;

    @Before
    public void newProcess() throws IllegalAccessException {
        // Robolectric reuses its sandbox between tests: give back the static state a new process has
        for (Class<?> type : new Class<?>[]{BLEDeviceManager.class, MyDbHelper.class, Constant.class, EventBus.class}) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only non-final static fields are reset. Primitives other than boolean and byte
                // keep their values from the last test.
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                // Collections and maps are emptied in place, so anything still holding the same
                // instance sees them empty.
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(null, false);
                } else if (field.getType() == byte.class) {
                    field.setByte(null, (byte) 0);
                } else if (!field.getType().isPrimitive() && !(value instanceof String) && !(value instanceof Handler)) {
                    field.set(null, null);
                }
            }
        }
        // MyApp is not among the classes above, so its screen list is emptied here.
        MyApp.activities.clear();
        phone = new Phone();
        // The util library gets this phone's application before any app code runs on it.
        Utils.init(phone.app);
        laser = new LaserLevel(ADDRESS, NAME);
        // The laser is on from the start, so a scan finds it unless a test calls outOfRange first.
        laser.switchOn();
    }

    /** Waits until MainActivity's scan thread has found a device: it asks for the device list, stops its scan and shows its search buttons again. */
    protected void awaitDeviceList() throws InterruptedException {
        View search = phone.front().findViewById(R.id.iv_search);
        // Both conditions must hold within 5000 ms, or the test fails.
        assertTrue(phone.runUntil(() -> shadowOf(phone.app).peekNextStartedActivity() != null
                && search.getVisibility() == View.VISIBLE, 5000));
    }

    /** Starts the app, its welcome tip turned off on an earlier start, and opens the device list it asks for. */
    protected SearchBlueToothActivity startToDeviceList() throws InterruptedException {
        // Storing "true" marks the tip as seen, so no popup holds up the scan.
        AccountHelper.getInstance().isTip(phone.app, "true");
        phone.launch();
        awaitDeviceList();
        SearchBlueToothActivity search = phone.open(SearchBlueToothActivity.class);
        // This gives the list time to show the laser before openPanel taps its first row.
        phone.run(300);
        return search;
    }

    /** The user's way to the control panel: the device list, a tap on the laser, the sync. */
    protected FirstActivity openPanel() throws InterruptedException {
        SearchBlueToothActivity search = startToDeviceList();
        ((RecyclerView) search.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        phone.run(500);
        FirstActivity first = phone.open(FirstActivity.class);
        phone.run(500);
        return first;
    }

    /** A tap on the view, then time for the app and the laser to answer. */
    protected void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Every tap runs 500 ms, so assertions after it see the app's and the laser's answers.
        phone.run(500);
    }

    protected void assertToast(int text) {
        // Only a custom toast with this text in android.R.id.message counts.
        assertTrue("toast " + phone.app.getString(text),
                ShadowToast.showedCustomToast(phone.app.getString(text), android.R.id.message));
    }

    /**
     * This gives the resource id a drawable was made from, so it can be compared with R.drawable
     * ids.
     */
    protected static int drawable(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    protected static int drawable(Activity activity, int id) {
        return drawable(((ImageView) activity.findViewById(id)).getDrawable());
    }
}
