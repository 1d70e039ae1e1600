/*
 * Holds a decoded decode-server answer; SYDBlueReaderHelper.decode treats result "00" as accepted
 * and only then reads the card from pduData's items.
 */
package com.pelvobex.SYDReader;

/** A decode-server answer: its command, state and result (hex) and its items. */
public class ResponseFrame {
	private String command;
	private String state;
	private String result;
	private PduData pduData;

	public String getCommand() { return command; }
	public void setCommand(String command) { this.command = command; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getResult() { return result; }
	public void setResult(String result) { this.result = result; }
	public PduData getPduData() { return pduData; }
	public void setPduData(PduData pduData) { this.pduData = pduData; }
}
