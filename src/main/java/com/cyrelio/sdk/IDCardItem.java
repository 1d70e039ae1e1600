/*
 * Holds one ID card read. It is either just a result code, or, built from a reader reply, the
 * fields that IDCardProc.Parse_card_info fills into an IDCardInfo, copied over one by one, with
 * the photo cut to the length the parser reports.
 */
package com.cyrelio.sdk;

import java.util.Arrays;

import slam.ajni.IDCardInfo;
import slam.ajni.IDCardProc;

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

	public IDCardItem() {
	}

	/** A read that ended with the given code. */
	public IDCardItem(int retCode) {
		this.retCode = retCode;
	}

	/**
	 * A card from the reader's reply: a status in data[2], then the text block's and the photo's
	 * lengths (two bytes each, high first), the text block (UCS-2 little-endian at the ID card's
	 * fixed widths) and the photo.
	 */
	public IDCardItem(byte[] data) {
		// Drops the three leading bytes; Math.min keeps a reply shorter than three bytes from
		// throwing and leaves raw empty.
		byte[] raw = Arrays.copyOfRange(data, Math.min(3, data.length), data.length);
		IDCardInfo info = new IDCardInfo();
		int[] photoLen = new int[1];
		byte[] photo = new byte[raw.length];
		if (new IDCardProc().Parse_card_info(raw, info, photoLen, photo) != 0) {
			// Any nonzero parse result gives -1 and leaves every text field and picData null.
			retCode = -1;
			return;
		}
		retCode = 1;
		partyName = info.name;
		gender = info.sex;
		nation = info.nation;
		bornDay = info.birth;
		certAddress = info.address;
		certNumber = info.id;
		certOrg = info.authority;
		effDate = info.startDate;
		expDate = info.endDate;
		picData = Arrays.copyOf(photo, photoLen[0]);
	}
}
