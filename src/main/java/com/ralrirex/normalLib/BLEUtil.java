package com.ralrirex.normalLib;

/**
 * Byte helpers of the BLE library: hex text for the logs and Bluetooth addresses.
 */
public class BLEUtil {

	/** "01 A2 FF"; "null" for no data. */
	public static String byte2HexStr(byte[] data) {
		return toHex(data, "%02X", " ");
	}

	/** "01a2ff"; "null" for no data. */
	public static String bytesToHexString1(byte[] data) {
		return toHex(data, "%02x", "");
	}

	private static String toHex(byte[] data, String format, String separator) {
		if (data == null) {
			return "null";
		}
		StringBuilder text = new StringBuilder();
		for (byte b : data) {
			if (text.length() > 0) {
				text.append(separator);
			}
			text.append(String.format(format, b & 0xFF));
		}
		return text.toString();
	}

	/** Fills addr, in order, with the bytes of an address written "AA:BB:CC:DD:EE:FF". */
	public static void getBtAddr(String btAddr, byte[] addr) {
		String[] parts = btAddr.split(":");
		for (int i = 0; i < parts.length && i < addr.length; i++) {
			addr[i] = (byte) Integer.parseInt(parts[i], 16);
		}
	}
}
