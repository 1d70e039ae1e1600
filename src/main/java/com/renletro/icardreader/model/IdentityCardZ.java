/*
 * Plain public fields hold the card. The static helpers split a foreign permanent resident card's
 * UCS-2 text block into named strings, and the format methods turn yyyyMMdd dates into the card's
 * printed forms.
 */
package com.renletro.icardreader.model;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** An ID card as the SR reader returns it. */
public class IdentityCardZ {
	public String name;
	public String sex;
	public String ethnicity;
	/** yyyyMMdd */
	public String birth;
	public String address;
	public String cardNo;
	public String authority;
	/** yyyyMMdd-yyyyMMdd */
	public String period;
	/** the photo */
	public byte[] avatar;

	/** the card data in hex, and its 256-byte text block */
	public String originalString;
	public byte[] originalBytes;
	/** the reader's data before the server opened it */
	public String originalStringNotDecode;
	public byte[] originalBytesNotDecode;
	/** birth and validity as printed on the card */
	public String birthPrim;
	public String periodStart;
	public String periodEnd;
	public String periodPrim;
	public String dn;
	public String UUID;
	public String nfcSignature;
	public String timeTag;
	/** a foreign permanent resident's card */
	public String idType;
	public String chineseName;
	public String englishName;
	public String authorityCode;
	public String nationality;
	public String issuanceDate;
	public String expiryDate;

	/** Widths in bytes of the foreign permanent resident card's text fields (UCS-2 LE). */
	private static final int[] FPR_WIDTHS = {120, 2, 30, 6, 30, 16, 16, 16, 4, 8};
	/**
	 * Keys pair with FPR_WIDTHS by index and are read in order from offset 0, 248 bytes in all:
	 * ID_NAME takes bytes 0 to 119, ID_GENDER_NAME 120 to 121, ID_NUMBER 122 to 151.
	 */
	private static final String[] FPR_KEYS = {"ID_NAME", "ID_GENDER_NAME", "ID_NUMBER", "ID_NATION_NAME",
			"ID_CHINESE_NAME", "ID_VALID_FROM", "ID_VALID_TO", "ID_BIRTHDAY", "ID_VERSION", "ID_ASSIGN_ORG"};

	/** The UCS-2 LE text of length bytes at offset, without its padding. */
	public static String extract(byte[] text, int offset, int length) {
		// String.trim drops every char up to a space, so NUL padding goes too. Text shorter than
		// offset plus length makes the String constructor throw.
		return new String(text, offset, length, StandardCharsets.UTF_16LE).trim();
	}

	/** The fields of a foreign permanent resident card's text block, into the given map or a new one. */
	public static Map<String, String> extractFPRIDInfo(byte[] text, Map<String, String> into) {
		// A given map is filled and returned; keys already in it with the same names are
		// overwritten.
		Map<String, String> map = into == null ? new HashMap<String, String>() : into;
		int pos = 0;
		for (int i = 0; i < FPR_WIDTHS.length; i++) {
			map.put(FPR_KEYS[i], extract(text, pos, FPR_WIDTHS[i]));
			pos += FPR_WIDTHS[i];
		}
		String sex = map.get("ID_GENDER_NAME");
		// 1 becomes 男 and 2 becomes 女; any other code is kept as it is.
		map.put("ID_GENDER_NAME", "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : sex);
		return map;
	}

	/** yyyyMMdd as the card's front prints it (1990年1月2日); other text as it is. */
	public String formatBirth(String birth) {
		// 19900102 gives 1990年1月2日; parseInt drops the leading zeros of month and day.
		if (birth == null || !birth.matches("\\d{8}")) return birth;
		return birth.substring(0, 4) + "年" + Integer.parseInt(birth.substring(4, 6)) + "月"
				+ Integer.parseInt(birth.substring(6)) + "日";
	}

	/** The validity as the card's back prints it (2010.01.02-2030.01.02, or 2010.01.02-长期). */
	public String formatPeriod(String from, String to) {
		// A side that isn't eight digits, such as 长期, passes through unchanged.
		return dotted(from) + "-" + dotted(to);
	}

	private static String dotted(String date) {
		if (date == null || !date.matches("\\d{8}")) return date;
		// 20100102 gives 2010.01.02.
		return date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6);
	}
}
