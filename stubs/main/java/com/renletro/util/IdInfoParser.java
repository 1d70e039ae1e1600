package com.renletro.util;

import java.util.HashMap;
import java.util.Map;

import slam.ajni.IDCardProc;

/**
 * Stand-in for the SR reader SDK's ID card text parser (vendor code, not to be had here): the
 * 256-byte text block, read by the app's own IDCardProc.
 */
public class IdInfoParser {
	private static final String[] KEYS = {"ID_NAME", "ID_GENDER_NAME", "ID_NATION_NAME", "ID_BIRTHDAY",
			"ID_ADDRESS", "ID_NUMBER", "ID_ASSIGN_ORG", "ID_VALID_FROM", "ID_VALID_TO"};

	/** The fields, into the given map or a new one; sex and ethnic group by name. */
	public static Map<String, String> parse(byte[] text, Map<String, String> into) {
		Map<String, String> map = into == null ? new HashMap<String, String>() : into;
		String[] fields = IDCardProc.textFields(text, 0);
		for (int i = 0; i < KEYS.length; i++) map.put(KEYS[i], fields[i]);
		map.put("ID_GENDER_NAME", IDCardProc.sexName(fields[1]));
		map.put("ID_NATION_NAME", IDCardProc.nationName(fields[2]));
		return map;
	}
}
