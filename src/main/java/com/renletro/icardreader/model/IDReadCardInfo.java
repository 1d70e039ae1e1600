/*
 * Starts as a failed read, with empty ICCID and CARDTYPE, until a reader fills the public fields.
 */
package com.renletro.icardreader.model;

/** The SIM in an SR reader: retCode RES_CARD_SUCCESS when read, its ICCID, CARDTYPE "0" written, "1" blank. */
public class IDReadCardInfo {
	public static final String RES_CARD_SUCCESS = "0";
	public static final String RES_CARD_FAIL = "-1";

	public String retCode = RES_CARD_FAIL;
	public String ICCID = "";
	public String CARDTYPE = "";
}
