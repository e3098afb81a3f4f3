package com.ralrirex.futian;

import com.blankj.utilcode.util.Utils;
import com.ralrirex.futian.standin.LaserLevel;
import com.ralrirex.futian.standin.Phone;
import com.ralrirex.futian.util.Constant;
import com.ralrirex.normalLib.BLEDeviceManager;
import com.ralrirex.normalLib.MyDbHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Handler;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Base of the tests: each starts as a new process on a phone with the laser level switched on nearby.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String ADDRESS = "A4:C1:38:69:95:00";
    protected static final String NAME = "FT-Laser";

    protected Phone phone;
    protected LaserLevel laser;

    @Before
    public void newProcess() throws IllegalAccessException {
        // Robolectric reuses its sandbox between tests: give back the static state a new process has
        for (Class<?> type : new Class<?>[]{BLEDeviceManager.class, MyDbHelper.class, Constant.class, MyApp.class, EventBus.class}) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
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
        phone = new Phone();
        Utils.init(phone.app);
        laser = new LaserLevel(ADDRESS, NAME);
        laser.switchOn();
    }
}
