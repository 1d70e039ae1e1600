package com.renletro.reader;

import java.util.UUID;

/** Stand-in for the SR reader SDK's read serial numbers (vendor code): a random id per read. */
public class GuidUtils {
	private static final GuidUtils INSTANCE = new GuidUtils();
	private volatile String currentId = "";

	public static GuidUtils getInstance() {
		return INSTANCE;
	}

	public void newRandom() {
		currentId = UUID.randomUUID().toString().replace("-", "");
	}

	public String getCurrentId() {
		return currentId;
	}
}
