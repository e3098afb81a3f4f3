package com.ralrirex.normalLib;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Data to send to (or received from) the device at address {@code text}.
 */
public class SendBuffer {
	public byte[] buffer = new byte[20];
	public int len;
	public String text;
	public BluetoothGattCharacteristic characteristic;
}
