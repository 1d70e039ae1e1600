package com.renletro.reader;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the SR reader SDK's manager (vendor code, not to be had here): it keeps the
 * settings and the index of the server that answered last. The vendor's address
 * service is not rebuilt, so it fetches no servers.
 */
public class ReaderManagerService {
	private static final ReaderManagerService MANAGER = new ReaderManagerService();
	private ManagerInfo managerInfo;
	private volatile int serverIndex;

	public static ReaderManagerService getManager() {
		return MANAGER;
	}

	public ReaderManagerService setManagerInfo(ManagerInfo info) {
		managerInfo = info;
		return this;
	}

	public ManagerInfo getManagerInfo() {
		return managerInfo;
	}

	/** Nothing here waits for the manager to be free. */
	public void setIsBusy(boolean busy) {
	}

	public void saveServerIndex(int index) {
		serverIndex = index;
	}

	public int getServerIndex() {
		return serverIndex;
	}

	/** The servers the address service gave. */
	public Collection<ReaderServerInfo> servers() {
		return new ArrayList<ReaderServerInfo>();
	}

	/** Registers nothing, so there is nothing to unregister. */
	public void unRegisterReceiver() {
	}
}
