package com.cyrelio.sdk;

/** An ID card as the KAER reader returns it; retCode 1 is a card read. */
public class IDCardItem {
	public int retCode;
	public String partyName;
	public String gender;
	public String nation;
	/** yyyyMMdd */
	public String bornDay;
	public String certAddress;
	public String certNumber;
	public String certOrg;
	/** yyyyMMdd */
	public String effDate;
	/** yyyyMMdd, or 长期 */
	public String expDate;
	public byte[] picData;
}
