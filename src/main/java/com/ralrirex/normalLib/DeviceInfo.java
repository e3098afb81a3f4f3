package com.ralrirex.normalLib;

/**
 * A row of the deviceInfo table.
 */
public class DeviceInfo {
	public String btAddr;
	public String name;
	public int companyId;
	public int productId;
	public int commission;
	public int singleCtl;
}
