package com.cyrelio.sdk;

/** Stand-in for the KAER reader SDK's reader description (vendor code): retCode 0 when read. */
public class DeviceInfo {
	public int retCode;
	public String softVersion;

	public DeviceInfo(int retCode, String softVersion) {
		this.retCode = retCode;
		this.softVersion = softVersion;
	}

	@Override
	public String toString() {
		return "DeviceInfo{retCode=" + retCode + ", softVersion=" + softVersion + "}";
	}
}
