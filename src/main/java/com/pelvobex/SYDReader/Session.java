/*
 * Carries the version, command type and flag of a decode-server request together with its items;
 * PduData.toString gives the items' wire hex.
 */
package com.pelvobex.SYDReader;

/** A decode-server request's header fields (hex) and its items. */
public class Session {
	private String version;
	private String commandType;
	private String commandFlag;
	private PduData pduData;

	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getCommandType() { return commandType; }
	public void setCommandType(String commandType) { this.commandType = commandType; }
	public String getCommandFlag() { return commandFlag; }
	public void setCommandFlag(String commandFlag) { this.commandFlag = commandFlag; }
	public PduData getPduData() { return pduData; }
	public void setPduData(PduData pduData) { this.pduData = pduData; }
}
