/*
 * Plain holder for PSAM card data: the card id, agent name, address and phone, validity dates kept
 * as strings, and three server endpoints (master, backup master, update), each an IP string with
 * separate receive and send ports. IDevice.readPsamInfo and readPsamId take an instance as their
 * argument. Nothing is validated; unset strings are null and unset ports are 0.
 */
package com.pelvobex.device;

import com.pelvobex.tools.util.LogUtil;

public class PsamInfo {
	private String mStrPsamID;
	private String mStrAgentName;
	private String mStrAgentAddr;
	private String mStrAgentTel;
	/**
	 * Dates are stored as given; no format is checked or parsed.
	 */
	private String mStrPsamStartDate;
	private String mStrPsamEndDate;
	/**
	 * Ports are plain ints with no range check, so a value of 0 cannot be told apart from a port
	 * that was never set.
	 */
	private String mStrMasterIP;
	private int mMasterRecvPort;
	private int mMasterSendPort;
	/**
	 * The Bak fields mirror the master IP and ports field for field and are set through their own
	 * accessors.
	 */
	private String mStrMasterIPBak;
	private int mMasterRecvPortBak;
	private int mMasterSendPortBak;
	private String mStrUpdateIP;
	private int mUpdateRecvPort;
	private int mUpdateSendPort;
	
	public String getPsamID() {
		return mStrPsamID;
	}

	public void setPsamID(String psamIDStr) {
		mStrPsamID = psamIDStr;
	}
	
	public String getPsamStartDate() {
		return mStrPsamStartDate;
	}

	public void setPsamStartDate(String psamStartDate) {
		mStrPsamStartDate = psamStartDate;
	}
	
	public String getPsamEndDate() {
		return mStrPsamEndDate;
	}

	public void setPsamEndDate(String psamEndDate) {
		mStrPsamEndDate = psamEndDate;
	}
	
	public String getPsamMasterIP() {
		return mStrMasterIP;
	}

	public void setPsamMasterIP(String masterIPStr) {
		mStrMasterIP = masterIPStr;
	}
	
	public int getPsamMasterSendPort() {
		// This is the only accessor with a side effect: each read logs the port at verbose level
		// with an empty tag.
		LogUtil.v("", "主服务器发送端口为: " + mMasterSendPort);
		return mMasterSendPort;
	}

	public void setPsamMasterSendPort(int nMasterSendPort) {
		mMasterSendPort = nMasterSendPort;
	}
	
	public int getPsamMasterRecvPort() {
		return mMasterRecvPort;
	}

	public void setPsamMasterRecvPort(int nMasterRecvPort) {
		mMasterRecvPort = nMasterRecvPort;
	}
	
	public String getPsamMasterIPBak() {
		return mStrMasterIPBak;
	}

	public void setPsamMasterIPBak(String masterIPBakStr) {
		mStrMasterIPBak = masterIPBakStr;
	}
	
	public int getPsamMasterSendPortBak() {
		return mMasterSendPortBak;
	}

	public void setPsamMasterSendPortBak(int nMasterSendPortBak) {
		mMasterSendPortBak = nMasterSendPortBak;
	}
	
	public int getPsamMasterRecvPortBak() {
		return mMasterRecvPortBak;
	}

	public void setPsamMasterRecvPortBak(int nMasterRecvPortBak) {
		mMasterRecvPortBak = nMasterRecvPortBak;
	}
	
	public String getPsamUpdateIP() {
		return mStrUpdateIP;
	}

	public void setPsamUpdateIP(String updateIPStr) {
		mStrUpdateIP = updateIPStr;
	}
	
	public int getPsamUpdateSendPort() {
		return mUpdateSendPort;
	}

	public void setPsamUpdateSendPort(int nUpdateSendPort) {
		mUpdateSendPort = nUpdateSendPort;
	}
	
	public int getPsamUpdateRecvPort() {
		return mUpdateRecvPort;
	}

	public void setPsamUpdateRecvPort(int nUpdateRecvPort) {
		mUpdateRecvPort = nUpdateRecvPort;
	}
	
	public String getAgentName() {
		return mStrAgentName;
	}

	public void setAgentName(String strAgentName) {
		mStrAgentName = strAgentName;
	}
	
	public String getAgentAddr() {
		return mStrAgentAddr;
	}

	public void setAgentAddr(String strAgentAddr) {
		mStrAgentAddr = strAgentAddr;
	}
	
	public String getAgentTel() {
		return mStrAgentTel;
	}

	public void setAgentTel(String strAgentTel) {
		mStrAgentTel = strAgentTel;
	}
	
}
