/*
 * Exercises the BLE service directly, outside any screen. Each test builds a fresh service,
 * initialises it and registers a listener that records callbacks as strings in events, then
 * asserts on those strings, on the device table and on the commands the laser instrument received.
 * Covered are connection and disconnection, send queues with repeats and timeouts, sending to
 * every connected device, reconnecting after unbind, battery, name and RSSI, settings kept across
 * instances, per-library advertising and address filters, and the device table rules. The
 * connect() helper scans before it connects.
 */
package com.ralrirex.normalLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ralrirex.futian.AppTest;
import com.ralrirex.futian.standin.LaserLevel;
import com.ralrirex.normalLib.BLEDeviceManager.BLE_OPT_TYPE;
import com.ralrirex.normalLib.BLEDeviceManager.BLE_STATE_TYPE;
import com.ralrirex.normalLib.BLEDeviceManager.BLE_TABLE_TYPE;
import com.ralrirex.normalLib.BLEDeviceManager.BLE_UPDATE_LIST_TYPE;
import com.ralrirex.normalLib.BLEDeviceManager.INPUT_FORMAT_TYPE;
import com.ralrirex.normalLib.BLEDeviceManager.NORMAL_LIB_TYPE;
import com.ralrirex.normalLib.BLEDeviceManager.SEND_DATA_TYPE;
import com.ralrirex.normalLib.BLEDeviceManager.TABLE_DBEAN_TYPE;
import com.ralrirex.normalLib.BLEDeviceManager.TABLE_DINFO_TYPE;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** J10: the BLE library's public calls, as its caller makes them, and the rules under them. */
public class BLEDeviceManagerTest extends AppTest {
    /**
     * Each callback appends one line: the list type or state name followed by the address, or
     * "recv"/"timeout" with the bytes as hex from BLEUtil, so tests match exact strings such as
     * "recv 50".
     */
    private final List<String> events = new ArrayList<>();
    private BLEDeviceManager ble;

    /**
     * The send and characteristic callbacks are left empty because no test asserts on them.
     */
    private final BLECallback listener = new BLECallback() {
        @Override
        public void on_update_device_list(BLE_UPDATE_LIST_TYPE list_type, String btAddr) {
            events.add(list_type + " " + btAddr);
        }

        @Override
        public void on_connection_state_changed(BLE_STATE_TYPE state_type, String btAddr) {
            events.add(state_type + " " + btAddr);
        }

        @Override
        public void on_send_dat(BluetoothGattCharacteristic chara, int status, String btAddr) {
        }

        @Override
        public void on_recv_dat(BluetoothGattCharacteristic chara, String btAddr) {
            events.add("recv " + BLEUtil.byte2HexStr(chara.getValue()));
        }

        @Override
        public void on_get_chara(BluetoothGattCharacteristic chara, String btAddr) {
        }

        @Override
        public void on_send_timeout(byte[] dat, String btAddr) {
            events.add("timeout " + BLEUtil.byte2HexStr(dat));
        }
    };

    @Before
    public void createService() {
        ble = Robolectric.buildService(BLEDeviceManager.class).create().get();
        ble.initialize(true);
        // The callback is given a main-looper handler, and the tests advance the clock with
        // phone.run before reading events.
        ble.API_register_BLE_callback(new BLECallbackItem(listener, new Handler(Looper.getMainLooper())));
    }

    /**
     * Scans for 300 ms so the address is listed, then connects and allows 500 ms for connection
     * and service discovery.
     */
    private void connect() {
        ble.API_start_scan();
        phone.run(300);
        ble.API_operate_device(BLE_OPT_TYPE.BLE_OPT_CONNECT_SINGLE, ADDRESS);
        phone.run(500);
    }

    private DeviceBean row(String address) {
        // Returns the first matching row, or null when the lookup yields no list, which tests use
        // to check that a row was removed.
        List<DeviceBean> rows = ble.API_DB_device_get_items(TABLE_DBEAN_TYPE.TABLE_DBEAN_SINGLE, address);
        return rows == null ? null : rows.get(0);
    }

    @Test
    public void scansConnectsExchangesAndDisconnects() {
        assertEquals(NORMAL_LIB_TYPE.LIB_QINRUI, ble.API_get_LibType());
        ble.API_start_scan();
        phone.run(300);
        assertTrue(events.contains("BLE_UPDATE_LIST_SCAN " + ADDRESS));
        // Scan lookups pass an empty address; the found row keeps the advertised name and the RSSI
        // the laser reported, -60.
        DeviceBean found = ble.API_DB_device_get_items(TABLE_DBEAN_TYPE.TABLE_DBEAN_SCAN, "").get(0);
        assertEquals(NAME, found.name);
        assertEquals(-60, found.rssi);

        ble.API_operate_device(BLE_OPT_TYPE.BLE_OPT_CONNECT_SINGLE, ADDRESS);
        phone.run(500);
        assertTrue(ble.API_get_connect_state());
        assertTrue(events.contains("BLE_STATE_SERVICE_DISCOVER " + ADDRESS));
        assertTrue(row(ADDRESS).isConnected());
        assertEquals(ADDRESS, ble.API_DB_device_get_items(TABLE_DBEAN_TYPE.TABLE_DBEAN_CONNECTED, "").get(0).btAddr);

        // The repeat send is answered within 200 ms; after the reset, two more seconds pass and
        // the laser has heard the command only once, so the answer ended the repeats.
        assertTrue(ble.API_send_data_repeat(ADDRESS, new byte[]{0x01}, 3));
        phone.run(200);
        assertTrue(events.contains("recv 01 00 01 01 01 01 06 01"));
        ble.API_reset_data_repeat();
        phone.run(2000);
        assertEquals(1, laser.commands.size());

        ble.API_operate_device(BLE_OPT_TYPE.BLE_OPT_DISCONNECT_SINGLE, ADDRESS);
        phone.run(100);
        assertFalse(ble.API_get_connect_state());
        assertTrue(events.contains("BLE_STATE_DISCONNECT_ALL " + ADDRESS));
    }

    @Test
    public void sendQueueResendAndTimeout() {
        connect();
        // With answering off no command gets a reply, so repeats and timeouts run their full
        // course.
        laser.answering = false;
        ble.API_send_data(SEND_DATA_TYPE.SEND_DATA_SINGLE, ADDRESS, new byte[]{0x02, 0x01});
        ble.API_send_data(SEND_DATA_TYPE.SEND_DATA_ALL, ADDRESS, new byte[]{0x03, 0x05});
        phone.run(300);
        assertEquals(2, laser.commands.size());
        assertArrayEquals(new byte[]{0x02, 0x01}, laser.commands.get(0));
        assertArrayEquals(new byte[]{0x03, 0x05}, laser.commands.get(1));
        // An empty payload and a 21-byte payload are both refused at once with false.
        assertFalse(ble.API_send_data(SEND_DATA_TYPE.SEND_DATA_SINGLE, ADDRESS, new byte[0]));
        assertFalse(ble.API_send_data(SEND_DATA_TYPE.SEND_DATA_SINGLE, ADDRESS, new byte[21]));

        // unanswered: sent three times, then the timeout callback
        ble.API_send_data_repeat(ADDRESS, new byte[]{0x06, 0x02}, 3);
        phone.run(2000);
        assertEquals(5, laser.commands.size());
        assertTrue(events.contains("timeout 06 02"));

        // a reset queue sends nothing more
        laser.commands.clear();
        ble.API_send_data_repeat(ADDRESS, new byte[]{0x06, 0x01}, 3);
        // Resetting the queue straight after queueing drops the repeat before it goes out, so
        // neither a command nor a timeout follows.
        ble.API_reset_queue();
        phone.run(2000);
        assertEquals(0, laser.commands.size());
        assertFalse(events.contains("timeout 06 01"));

        ble.API_operate_device(BLE_OPT_TYPE.BLE_OPT_DISCONNECT_SINGLE, ADDRESS);
        phone.run(100);
        // After disconnecting, both plain and repeat sends return false.
        assertFalse(ble.API_send_data(SEND_DATA_TYPE.SEND_DATA_SINGLE, ADDRESS, new byte[]{0x01}));
        assertFalse(ble.API_send_data_repeat(ADDRESS, new byte[]{0x01}, 3));
    }

    @Test
    public void sendToEveryConnectedDevice() {
        connect();
        laser.answering = false;
        BluetoothGattCharacteristic write = laser.service.getCharacteristic(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"));
        // This send goes through an explicit write characteristic fetched from the laser's
        // service.
        assertTrue(ble.API_send_data(write, SEND_DATA_TYPE.SEND_DATA_ALL, ADDRESS, new byte[]{0x02, 0x06}));
        // the fixed pair: the first to a device of version 0
        assertTrue(ble.API_send_data_fix1(new byte[]{0x02, 0x07}, new byte[]{0x02, 0x02}));
        phone.run(300);
        // Two commands in all: the explicit-characteristic send and the first of the fixed pair;
        // the pair's second is not sent.
        assertEquals(2, laser.commands.size());
        assertArrayEquals(new byte[]{0x02, 0x06}, laser.commands.get(0));
        assertArrayEquals(new byte[]{0x02, 0x07}, laser.commands.get(1));

        // no row marked connected: nothing to send to
        ble.API_DB_table_delete(BLE_TABLE_TYPE.BLE_TABLE_DBEAN, TABLE_DBEAN_TYPE.TABLE_DBEAN_ALL, TABLE_DINFO_TYPE.TABLE_DINFO_NONE, "");
        assertFalse(ble.API_send_data(SEND_DATA_TYPE.SEND_DATA_ALL, ADDRESS, new byte[]{0x01}));
        assertFalse(ble.API_send_data(write, SEND_DATA_TYPE.SEND_DATA_ALL, ADDRESS, new byte[]{0x01}));
        assertFalse(ble.API_send_data_fix1(new byte[]{0x01}, new byte[]{0x01}));
    }

    @Test
    public void connectsAgainAfterItsClientUnbinds() {
        connect();
        // Unbinding is called directly, as a leaving client would cause, and drops the connection;
        // the next connect must discover services again.
        ble.onUnbind(new Intent(phone.app, BLEDeviceManager.class));
        assertFalse(ble.API_get_connect_state());
        events.clear();
        connect();
        assertTrue(events.contains("BLE_STATE_SERVICE_DISCOVER " + ADDRESS));
        assertTrue(ble.API_get_connect_state());
    }

    @Test
    public void batteryReadRssiAverageAndNameWrite() {
        // A readable, notifying battery characteristic holding 80 and a writable name
        // characteristic are added before connecting so service discovery finds both.
        BluetoothGattCharacteristic battery = new BluetoothGattCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        battery.addDescriptor(new BluetoothGattDescriptor(LaserLevel.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        battery.setValue(new byte[]{80});
        BluetoothGattCharacteristic name = new BluetoothGattCharacteristic(UUID.fromString("0000ff06-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        laser.service.addCharacteristic(battery);
        laser.service.addCharacteristic(name);
        connect();

        assertTrue(ble.API_get_battery(ADDRESS));
        phone.run(200);
        // The value 80 arrives as "recv 50", its hex form.
        assertTrue(events.contains("recv 50"));

        ble.API_set_bt_name(ADDRESS, "Site 3".getBytes());
        phone.run(200);
        // The name bytes are written to the name characteristic unchanged.
        assertEquals("Site 3", new String(name.getValue()));

        int[] readings = {-50, -62, -71, -45, -90, -58, -66};
        for (int rssi : readings) {
            laser.rssi = rssi;
            ble.API_get_rssi(ADDRESS);
        }
        phone.run(100);
        // Seven readings, and the expected average leaves out the highest (-45) and lowest (-90):
        // the other five sum to -307, and Java integer division gives -61.
        assertEquals((-50 - 62 - 71 - 58 - 66) / 5, row(ADDRESS).rssi);
    }

    @Test
    public void settingsAreKeptInPreferences() {
        ble.API_set_libType(NORMAL_LIB_TYPE.LIB_BAFANG);
        ble.API_set_inputFormat(INPUT_FORMAT_TYPE.INPUT_FORMAT_HEX);
        ble.API_set_password("1234");
        ble.API_set_timeout(ADDRESS, false);

        // A second service instance reads all four values back, so they outlive the instance; the
        // timeout flag is per address, and an address never set reads true.
        BLEDeviceManager next = Robolectric.buildService(BLEDeviceManager.class).create().get();
        assertEquals(NORMAL_LIB_TYPE.LIB_BAFANG, next.API_get_LibType());
        assertEquals(INPUT_FORMAT_TYPE.INPUT_FORMAT_HEX, next.API_get_inputFormat());
        assertEquals("1234", next.API_get_password());
        assertFalse(next.API_get_timeout(ADDRESS));
        assertTrue(next.API_get_timeout("11:22:33:44:55:66"));
    }

    /**
     * Shared by every found() call in a test, so each call uses a new address and no earlier row
     * can answer for it.
     */
    private int nextAddress = 0;

    /** Whether a device advertising the record at an address ending in the bytes is taken as found. */
    private boolean found(String end, byte... record) {
        // The counter fills the third byte, e.g. the ninth call with end "69:95:00" yields
        // 00:00:09:69:95:00.
        String address = String.format("00:00:%02X:%s", ++nextAddress, end);
        BluetoothAdapter adapter = phone.app.getSystemService(BluetoothManager.class).getAdapter();
        // Iterates a copy of the registered scan callbacks, so one added or removed while a record
        // is delivered does not disturb the loop.
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(adapter.getRemoteDevice(address), -50, record);
        }
        // Found means the service added a device row for that address.
        return ble.API_DB_device_is_item_exist(address);
    }

    /**
     * Lets records be written with int literals such as 0xFF, each narrowed to its low byte.
     */
    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void advertisingAndAddressFiltersPerLibraryType() {
        byte[] qinrui = bytes(0x02, 0x01, 0x06, 0x06, 0xFF, 0xB9, 0x05, 0xC0, 0xFF, 0x03);
        byte[] emdi = bytes(0x06, 0xFF, 0xB9, 0x05, 0x01, 0x00, 0x01);
        byte[] zhihe = bytes(0x11, 0x07, 0xef, 0x48, 0xa2, 0x32, 0x17, 0xc6, 0xa6, 0xbc, 0xfa, 0x44, 0x54, 0x7c, 0x0d, 0x90, 0x03, 0xdc);
        byte[] dewalt = bytes(0x03, 0x02, 0xce, 0xfa, 0x17, 0xff, 0xfe, 0x00, 0xfe, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x08, 0x2a);
        // Each case holds a library type, a record it must accept and a record it must refuse; the
        // accept is tried at an address ending 69:95:00, the refusal at one ending D7:AC:F0.
        Object[][] cases = {
                {NORMAL_LIB_TYPE.LIB_QINRUI, qinrui, emdi},
                {NORMAL_LIB_TYPE.LIB_STEP, bytes(0x02, 0x01, 0x06, 0x03, 0x02, 0xF0, 0xFF), bytes(0x02, 0x01, 0x06, 0x03, 0x02, 0xF1, 0xFF)},
                {NORMAL_LIB_TYPE.LIB_ZHIHE, zhihe, bytes(0x11, 0x07, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)},
                {NORMAL_LIB_TYPE.LIB_BAFANG, bytes(0x03, 0x03, 0xF0, 0xFF), bytes(0x03, 0x03, 0xF1, 0xFF)},
                {NORMAL_LIB_TYPE.LIB_AEC_DEWALT, dewalt, bytes(0x03, 0x02, 0xcf, 0xfa, 0x17, 0xff, 0xfe, 0x00, 0xfe, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x08, 0x2a)},
                {NORMAL_LIB_TYPE.LIB_EMDI, emdi, qinrui},
                {NORMAL_LIB_TYPE.LIB_DIRECT_DING, bytes(0x03, 0x03, 0x12, 0xFF), bytes(0x03, 0x03, 0x13, 0xFF)},
        };
        for (Object[] c : cases) {
            ble.API_set_libType((NORMAL_LIB_TYPE) c[0]);
            ble.API_start_scan();
            assertTrue(c[0] + " matches", found("69:95:00", (byte[]) c[1]));
            assertFalse(c[0] + " does not match", found("D7:AC:F0", (byte[]) c[2]));
        }
        // Dewalt's commission byte is kept in deviceInfo
        assertEquals(0x2a, ble.API_DB_deviceInfo_get_item("00:00:09:69:95:00").commission);

        // the address filter: bytes 3-5 must be one of three, except for LIB_DIRECT_DING_E1
        ble.API_set_libType(NORMAL_LIB_TYPE.LIB_QINRUI);
        ble.API_start_scan();
        // The same record is accepted at 7F:C5:EC and refused at 7F:C5:ED, so here the address
        // alone decides.
        assertTrue(found("7F:C5:EC", qinrui));
        assertFalse(found("7F:C5:ED", qinrui));
        ble.API_set_libType(NORMAL_LIB_TYPE.LIB_DIRECT_DING_E1);
        ble.API_start_scan();
        // Under LIB_DIRECT_DING_E1 the address refused just above is accepted.
        assertTrue(found("7F:C5:ED", bytes(0x03, 0x03, 0x12, 0xFF)));
    }

    @Test
    public void deviceTableRules() {
        DeviceBean a = new DeviceBean();
        a.btAddr = "00:00:00:69:95:00";
        a.name = "A";
        // A new address inserts a row and returns true.
        assertTrue(ble.API_DB_device_insert_item(a));
        // inserting it again only refreshes its name and marks it found
        a.name = "A2";
        assertFalse(ble.API_DB_device_insert_item(a));
        assertEquals("A2", row(a.btAddr).name);
        // Flag 1 marks the row as found.
        assertEquals(1, row(a.btAddr).flag);

        // the choose limit: a device can be chosen only while fewer than max links are, unless a chosen one is gone
        ble.API_set_max_links(1);
        // With one link allowed, choosing a succeeds and fills the only slot; the number after the
        // name is the value set, 1 for chosen.
        assertTrue(ble.API_DB_device_update(TABLE_DBEAN_TYPE.TABLE_DBEAN_UPDATE_CHOOSE, a.btAddr, "", 1, 0, 0, 0, 0, 0, 0, 0));
        DeviceBean b = new DeviceBean();
        b.btAddr = "00:00:01:69:95:00";
        ble.API_DB_device_insert_item(b);
        assertFalse(ble.API_DB_device_update(TABLE_DBEAN_TYPE.TABLE_DBEAN_UPDATE_CHOOSE, b.btAddr, "", 1, 0, 0, 0, 0, 0, 0, 0));
        assertEquals(0, row(b.btAddr).isChoose);
        // Clearing a's flag marks it gone, which frees its slot: b can now be chosen and a's row
        // is removed.
        ble.API_DB_device_update(TABLE_DBEAN_TYPE.TABLE_DBEAN_UPDATE_FLAG, a.btAddr, "", 0, 0, 0, 0, 0, 0, 0, 0);
        assertTrue(ble.API_DB_device_update(TABLE_DBEAN_TYPE.TABLE_DBEAN_UPDATE_CHOOSE, b.btAddr, "", 1, 0, 0, 0, 0, 0, 0, 0));
        assertNull(row(a.btAddr));
        assertEquals(1, row(b.btAddr).isChoose);

        // an update of a missing row fails; deletes
        assertFalse(ble.API_DB_device_update(TABLE_DBEAN_TYPE.TABLE_DBEAN_UPDATE_NAME, "00:00:05:69:95:00", "X", 0, 0, 0, 0, 0, 0, 0, 0));
        DeviceBean c = new DeviceBean();
        c.btAddr = "00:00:02:69:95:00";
        ble.API_DB_device_insert_item(c);
        // Deleting by the choose type removes rows not chosen, c here, and keeps the chosen b.
        ble.API_DB_table_delete(BLE_TABLE_TYPE.BLE_TABLE_DBEAN, TABLE_DBEAN_TYPE.TABLE_DBEAN_CHOOSE, TABLE_DINFO_TYPE.TABLE_DINFO_NONE, "");
        assertNull(row(c.btAddr));
        assertEquals(1, row(b.btAddr).isChoose);
        ble.API_DB_table_delete(BLE_TABLE_TYPE.BLE_TABLE_DBEAN, TABLE_DBEAN_TYPE.TABLE_DBEAN_SINGLE, TABLE_DINFO_TYPE.TABLE_DINFO_NONE, b.btAddr);
        assertNull(row(b.btAddr));

        // a name kept in deviceInfo is the name a scan lists
        ble.API_DB_deviceInfo_update(TABLE_DINFO_TYPE.TABLE_DINFO_NAME, ADDRESS, "Site 3", 0, 0, 0, 0);
        ble.API_start_scan();
        phone.run(300);
        assertEquals("Site 3", row(ADDRESS).name);
        // Deleting the whole deviceInfo table removes that saved entry.
        ble.API_DB_table_delete(BLE_TABLE_TYPE.BLE_TABLE_DINFO, TABLE_DBEAN_TYPE.TABLE_DBEAN_NONE, TABLE_DINFO_TYPE.TABLE_DINFO_ALL, "");
        assertNull(ble.API_DB_deviceInfo_get_item(ADDRESS));
    }
}
