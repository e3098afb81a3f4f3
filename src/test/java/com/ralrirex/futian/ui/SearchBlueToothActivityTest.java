/*
 * Checks the device list screen: listing the found laser, connecting to a tapped or remembered
 * device, saving the paired address and name, and passing the address on to the control panel.
 * Failure paths are covered too: a remembered device out of range drawn in grey, a connect that
 * times out, a timeout that must not fire once the screen is closed, and back closing every open
 * screen.
 */
package com.ralrirex.futian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nevermore.oceans.global.account.AccountHelper;
import com.ralrirex.futian.AppTest;
import com.ralrirex.futian.MyApp;
import com.ralrirex.futian.R;
import com.ralrirex.normalLib.BLEDeviceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchBlueToothActivityTest extends AppTest {

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void pairsWithTappedDeviceAndOpensControlPanel() throws Exception {
        SearchBlueToothActivity search = startToDeviceList();
        // With no saved pairing the remembered-device row stays hidden.
        assertEquals(View.GONE, search.findViewById(R.id.fl_device).getVisibility());
        assertEquals("Test:1.0.0", text(search.findViewById(R.id.tv_version)));
        RecyclerView list = search.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(NAME, text(list.getChildAt(0).findViewById(R.id.tv_name)));

        list.getChildAt(0).performClick();
        // A wait dialog shows at once and must be dismissed once the connection completes within
        // the following 500 ms.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        phone.run(500);
        assertTrue(BLEDeviceManager.getInstance().API_get_connect_state());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ADDRESS, AccountHelper.getInstance().getBtaddr(phone.app));
        assertEquals(NAME, AccountHelper.getInstance().getName(phone.app));
        // The panel start is read with peek so it stays queued; the panel receives the connected
        // address through the btAddr extra.
        Intent panel = shadowOf(phone.app).peekNextStartedActivity();
        assertEquals(ADDRESS, panel.getStringExtra("btAddr"));
        phone.open(FirstActivity.class);
    }

    @Test
    public void remembersPairedDeviceAndConnectsItAgain() throws Exception {
        // A saved address makes the screen show the remembered row and connect to it without any
        // tap.
        AccountHelper.getInstance().saveBtAddr(phone.app, ADDRESS, NAME);
        SearchBlueToothActivity search = startToDeviceList();
        assertEquals(View.VISIBLE, search.findViewById(R.id.fl_device).getVisibility());
        assertEquals(NAME, text(search.findViewById(R.id.tv_name)));

        phone.run(500);
        assertTrue(BLEDeviceManager.getInstance().API_get_connect_state());
        assertEquals(phone.app.getString(R.string.connection), text(search.findViewById(R.id.tv_state)));
        assertEquals(R.drawable.blue_tooth_state, drawable(search, R.id.iv_blue));
        phone.open(FirstActivity.class);
    }

    @Test
    public void rememberedDeviceOutOfRangeShowsGrey() throws Exception {
        AccountHelper.getInstance().saveBtAddr(phone.app, ADDRESS, NAME);
        AccountHelper.getInstance().isTip(phone.app, "true");
        phone.launch();
        awaitDeviceList();
        // The laser goes out of range only after the list first opened, so reopening the list
        // finds the remembered device unreachable; five seconds let that state show.
        laser.outOfRange();
        SearchBlueToothActivity search = phone.open(SearchBlueToothActivity.class);
        phone.run(5000);
        TextView state = search.findViewById(R.id.tv_state);
        assertEquals(phone.app.getString(R.string.out_of_range), state.getText().toString());
        // 0xFF999999 is an opaque grey, expected on both the state and the name text.
        assertEquals(0xFF999999, state.getCurrentTextColor());
        assertEquals(0xFF999999, ((TextView) search.findViewById(R.id.tv_name)).getCurrentTextColor());
        assertEquals(View.VISIBLE, search.findViewById(R.id.iv_search).getVisibility());
    }

    @Test
    public void connectTimeoutToastsAndScansAgain() throws Exception {
        SearchBlueToothActivity search = startToDeviceList();
        laser.outOfRange();
        ((RecyclerView) search.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // Ten seconds pass the connect timeout: the link stays down, a toast appears, scanning
        // resumes and no panel is started.
        phone.run(10_000);
        assertFalse(BLEDeviceManager.getInstance().API_get_connect_state());
        assertToast(R.string.toast_msg3);
        assertEquals(View.VISIBLE, search.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(null, shadowOf(phone.app).peekNextStartedActivity());
    }

    @Test
    public void closedListDropsItsConnectTimeout() throws Exception {
        SearchBlueToothActivity search = startToDeviceList();
        laser.outOfRange();
        ((RecyclerView) search.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // Going back before the timeout elapses must cancel it, so no timeout toast may appear
        // even ten seconds later.
        phone.back();
        phone.run(10_000);
        assertFalse(ShadowToast.showedCustomToast(phone.app.getString(R.string.toast_msg3), android.R.id.message));
    }

    @Test
    public void backClosesEveryActivity() throws Exception {
        SearchBlueToothActivity search = startToDeviceList();
        // Two screens are tracked here, the main screen and this list, and a back key handled by
        // the list finishes both.
        assertEquals(2, MyApp.activities.size());
        assertTrue(search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(MyApp.activities.get(0).isFinishing());
        assertTrue(search.isFinishing());
    }
}
