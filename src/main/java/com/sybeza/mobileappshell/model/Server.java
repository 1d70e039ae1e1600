/*
 * Plain holder of one server's settings, filled and stored field by field by PreferencesBCR under
 * keys named after the reader type.
 */
package com.sybeza.mobileappshell.model;

/** A card-decode server that a page set (setdate): its type (U53, SR, KAER), address and account. */
public class Server {
	/**
	 * Every field starts as "", so a getter returns null only after a setter was given null.
	 */
	private String IP = "";
	private String PORT = "";
	private String TYPE = "";
	private String PWD = "";
	private String USERNAME = "";

	public String getIP() { return IP; }
	public void setIP(String IP) { this.IP = IP; }
	public String getPORT() { return PORT; }
	public void setPORT(String PORT) { this.PORT = PORT; }
	public String getTYPE() { return TYPE; }
	public void setTYPE(String TYPE) { this.TYPE = TYPE; }
	public String getPWD() { return PWD; }
	public void setPWD(String PWD) { this.PWD = PWD; }
	public String getUSERNAME() { return USERNAME; }
	public void setUSERNAME(String USERNAME) { this.USERNAME = USERNAME; }
}
