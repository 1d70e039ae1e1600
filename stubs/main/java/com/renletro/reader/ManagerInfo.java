package com.renletro.reader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the SR reader SDK's account and server settings (vendor code, not to be had here).
 * Nothing here hands it settings, so it holds none: no key, no account, no servers.
 */
public class ManagerInfo {
	private final List<ReaderServerInfo> servers = new ArrayList<ReaderServerInfo>();
	private String signRandom = "";
	private String deviceSn = "";

	public String key() { return ""; }
	public boolean authorise() { return false; }
	public String accessAccount() { return ""; }
	public String host() { return ""; }
	public String token() { return ""; }
	public String appid() { return ""; }
	public String connectMethod() { return ""; }
	public String redisServer() { return ""; }
	public String crmSn() { return ""; }
	public String driverVersion() { return ""; }

	/** The servers set for this account. */
	public List<ReaderServerInfo> theSetServer() { return servers; }

	/** The servers to try when the others failed. */
	public Collection<ReaderServerInfo> preferServers() { return servers; }

	/** The read's serial number, given by the driver at each read. */
	public void setSignRandom(String random) { signRandom = random; }

	public String getSerialNumber() { return signRandom; }

	public ManagerInfo deviceSn(String sn) {
		deviceSn = sn;
		return this;
	}

	public String deviceSn() { return deviceSn; }
}
