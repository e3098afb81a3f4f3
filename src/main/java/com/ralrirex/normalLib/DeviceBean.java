package com.ralrirex.normalLib;

/**
 * A row of the deviceBean table: a scanned or chosen device.
 */
public class DeviceBean {
	public String btAddr;
	public String name;
	public int isChoose;
	public int isConnected;
	public int cnt;
	public int rssi;
	public int isOPen;
	public int pwm;
	public int flag;
	public int ver;
	private byte[] addrBytes;

	public void setBtAddr(byte[] addr) {
		this.addrBytes = addr;
	}

	public boolean isConnected() {
		return 1 == isConnected;
	}
}
