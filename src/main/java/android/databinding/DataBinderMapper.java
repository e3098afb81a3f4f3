/*
 * Maps the app's eight bound layouts to their binding classes in two steps: getLayoutId turns a
 * root view's tag such as "layout/activity_main_0" into a layout id, and getDataBinder hands the
 * view to the bind method of the class for that id. An unknown tag gives 0 and an unknown id gives
 * null. No binding variables are named here; only id 0 has a name.
 */
package android.databinding;

import android.view.View;

import com.ralrirex.futian.R;
import com.ralrirex.futian.databinding.ActivityBatteryBinding;
import com.ralrirex.futian.databinding.ActivityFirstBinding;
import com.ralrirex.futian.databinding.ActivityFunctionBinding;
import com.ralrirex.futian.databinding.ActivityHelpBinding;
import com.ralrirex.futian.databinding.ActivityMainBinding;
import com.ralrirex.futian.databinding.ActivityPowerControlBinding;
import com.ralrirex.futian.databinding.ActivitySearchBlueToothBinding;
import com.ralrirex.futian.databinding.ActivitySettingsBinding;

/**
 * What the data-binding compiler would generate for this app: maps each bound layout
 * to its binding class.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 19;

    public DataBinderMapper() {
    }

    /**
     * The bind methods of ActivityMainBinding, ActivityFunctionBinding and ActivityBatteryBinding
     * check the root's tag again and throw on a mismatch. A view passed with the id of another
     * layout therefore fails there instead of being bound wrongly.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_main:
                return ActivityMainBinding.bind(view, bindingComponent);
            case R.layout.activity_search_blue_tooth:
                return ActivitySearchBlueToothBinding.bind(view, bindingComponent);
            case R.layout.activity_first:
                return ActivityFirstBinding.bind(view, bindingComponent);
            case R.layout.activity_function:
                return ActivityFunctionBinding.bind(view, bindingComponent);
            case R.layout.activity_power_control:
                return ActivityPowerControlBinding.bind(view, bindingComponent);
            case R.layout.activity_battery:
                return ActivityBatteryBinding.bind(view, bindingComponent);
            case R.layout.activity_help:
                return ActivityHelpBinding.bind(view, bindingComponent);
            case R.layout.activity_settings:
                return ActivitySettingsBinding.bind(view, bindingComponent);
        }
        // Any id not in the switch gives null, including the 0 that getLayoutId returns for an
        // unknown tag.
        return null;
    }

    /**
     * This form is for a layout bound across several root views. It returns null for every id, so
     * no layout is bound that way.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        // Example: "layout/activity_help_0" passes both checks. Null, "activity_help_0" (no
        // prefix) and "layout/activity_help" (no "_0" suffix) all give 0.
        if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
            return 0;
        }
        // For "layout/activity_help_0" (22 chars), substring(7, 20) keeps "activity_help". A name
        // that matches no case falls through to 0.
        String name = tag.substring("layout/".length(), tag.length() - "_0".length());
        switch (name) {
            case "activity_main":
                return R.layout.activity_main;
            case "activity_search_blue_tooth":
                return R.layout.activity_search_blue_tooth;
            case "activity_first":
                return R.layout.activity_first;
            case "activity_function":
                return R.layout.activity_function;
            case "activity_power_control":
                return R.layout.activity_power_control;
            case "activity_battery":
                return R.layout.activity_battery;
            case "activity_help":
                return R.layout.activity_help;
            case "activity_settings":
                return R.layout.activity_settings;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        // Only id 0 has a name, "_all"; every other id gives null.
        return id == 0 ? "_all" : null;
    }
}
