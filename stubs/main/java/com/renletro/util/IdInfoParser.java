package com.renletro.util;

import java.util.HashMap;
import java.util.Map;

import com.renletro.icardreader.model.IdentityCardZ;

import slam.ajni.IDCardProc;

/**
 * Stand-in for the SR reader SDK's ID card text parser (vendor code, not to be had here): the
 * 256-byte text block, UCS-2 LE at fixed widths in bytes (name 30, sex code 2, ethnic code 4,
 * birth 16, address 70, number 36, authority 30, valid from 16, valid to 16).
 */
public class IdInfoParser {
	private static final int[] WIDTHS = {30, 2, 4, 16, 70, 36, 30, 16, 16};
	private static final String[] KEYS = {"ID_NAME", "ID_GENDER_NAME", "ID_NATION_NAME", "ID_BIRTHDAY",
			"ID_ADDRESS", "ID_NUMBER", "ID_ASSIGN_ORG", "ID_VALID_FROM", "ID_VALID_TO"};

	/** The fields, into the given map or a new one; sex and ethnic group by name. */
	public static Map<String, String> parse(byte[] text, Map<String, String> into) {
		Map<String, String> map = into == null ? new HashMap<String, String>() : into;
		int pos = 0;
		for (int i = 0; i < WIDTHS.length; i++) {
			map.put(KEYS[i], IdentityCardZ.extract(text, pos, WIDTHS[i]));
			pos += WIDTHS[i];
		}
		String sex = map.get("ID_GENDER_NAME");
		map.put("ID_GENDER_NAME", "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "未知");
		map.put("ID_NATION_NAME", IDCardProc.nationName(map.get("ID_NATION_NAME")));
		return map;
	}
}
