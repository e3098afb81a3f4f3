/*
 * Stand-in for the laser level, the instrument the app talks to (a device: not rebuilt, only
 * played), on Robolectric's Bluetooth shadows. Switched on and in range, it advertises to the
 * app's LE scan; when the app connects it offers the instrument's service (write
 * characteristic ffb2, notify characteristic ffa3 with its 2902 descriptor), keeps the
 * instrument's state and answers each command the app writes as the protocol in
 * ../shared/PROJECT.md says; the link ends when the app closes its GATT client. A caller can
 * press its buttons (the 82-86 reports) and take it out of range.
 */
package com.ralrirex.futian.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class LaserLevel extends BluetoothGattCallback {
    private static final UUID SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000ffa3-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int GATT_CONN_TIMEOUT = 8;
    private static final int AIR_DELAY_MS = 20;

    /** The instrument's state, as its answer to 01 reports it. */
    public byte laser = 0x00, battery = 0x01, work = 0x01, receiver = 0x01, power = 0x01, product = 0x06, customer = 0x01;
    /** Every command the app wrote to it, in order. */
    public final List<byte[]> commands = new ArrayList<>();
    /** False: it hears commands but does not answer them. */
    public boolean answering = true;
    public int rssi = -60;

    public final BluetoothDevice device;
    public final BluetoothGattService service;
    private final BluetoothAdapter adapter;
    private final BluetoothGattCharacteristic notify;
    private final byte[] advertisement;
    private final Handler air = new Handler(Looper.getMainLooper());
    private boolean on, inRange = true, connected, notifying;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public LaserLevel(String address, String name) {
        adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnectGatt);

        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);

        // flags; manufacturer data ff ff c0 ff 03; complete local name
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        advertisement = new byte[3 + 7 + 2 + nameBytes.length];
        System.arraycopy(new byte[]{0x02, 0x01, 0x06, 0x06, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xC0,
                (byte) 0xFF, 0x03, (byte) (nameBytes.length + 1), 0x09}, 0, advertisement, 0, 12);
        System.arraycopy(nameBytes, 0, advertisement, 12, nameBytes.length);
    }

    /** Switches it on: from now on it advertises every 100 ms while in range and not connected. */
    public void switchOn() {
        on = true;
        air.post(advertising);
    }

    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            if (connected && shadowOf(gatt).isClosed()) {
                connected = false; // the phone closed its client: the link is gone
            }
            if (inRange && !connected) {
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    scan.onLeScan(device, rssi, advertisement);
                }
            }
            air.postDelayed(this, 100);
        }
    };

    /** Takes it out of the phone's range: a connection drops, as on a supervision timeout. */
    public void outOfRange() {
        inRange = false;
        if (connected) {
            connected = false;
            // The app is told at once, while a real link drops only after the supervision timeout
            // has passed.
            app.onConnectionStateChange(gatt, GATT_CONN_TIMEOUT, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    public void backInRange() {
        inRange = true;
    }

    /** A report of its own: 82 laser, 83 power, 84 battery, 85 work mode, 86 receiver. */
    public void report(int code, int value) {
        set(code, (byte) value);
        send((byte) code, (byte) value);
    }

    /** Sets the state that a command or report names: 2 laser, 3 power, 4 battery, 5 work mode, 6 receiver. */
    private void set(int code, byte value) {
        switch (code & 0x0F) {
            case 0x02: laser = value; break;
            case 0x03: power = value; break;
            case 0x04: battery = value; break;
            case 0x05: work = value; break;
            case 0x06: receiver = value; break;
            default: break;
        }
    }

    public byte[] lastCommand() {
        return commands.isEmpty() ? null : commands.get(commands.size() - 1);
    }

    private void onConnectGatt(BluetoothGatt newGatt) {
        if (!on || !inRange) {
            return;
        }
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(this);
        shadow.addDiscoverableService(service);
        air.postDelayed(() -> {
            connected = true;
            notifying = false;
            shadow.notifyConnection(device.getAddress());
        }, AIR_DELAY_MS);
    }

    // The app's calls on its BluetoothGatt reach the instrument here, then the app's callback.

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            connected = false;
        }
        app.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        app.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        app.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // The app gets the rssi field, not a signal strength measured on the link as with a real
        // instrument.
        app.onReadRemoteRssi(gatt, this.rssi, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        app.onCharacteristicWrite(gatt, characteristic, status);
        if (WRITE.equals(characteristic.getUuid())) {
            hear(characteristic.getValue().clone());
        }
    }

    private void hear(byte[] command) {
        commands.add(command);
        if (!answering) {
            return;
        }
        if (command[0] == 0x01) {
            send((byte) 0x01, laser, battery, work, receiver, power, product, customer);
        } else if ((command[0] == 0x02 || command[0] == 0x03 || command[0] == 0x06) && command.length > 1) {
            set(command[0], command[1]);
            send(command[0], command[1]);
        } // anything else is the app's acknowledgement of a report
    }

    private void send(byte... data) {
        air.postDelayed(() -> {
            if (connected && notifying) {
                notify.setValue(data);
                app.onCharacteristicChanged(gatt, notify);
            }
        }, AIR_DELAY_MS);
    }
}
