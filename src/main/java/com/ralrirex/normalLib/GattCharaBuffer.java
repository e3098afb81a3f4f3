package com.ralrirex.normalLib;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * A characteristic to read or to enable notifications on, for the device at address {@code text}.
 */
public class GattCharaBuffer {
	public String text;
	public BluetoothGattCharacteristic characteristic;
}
