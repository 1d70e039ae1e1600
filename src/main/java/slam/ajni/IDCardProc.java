/*
 * Parses a reader's ID-card record. Parse_card_info reads the two lengths and checks them, splits
 * the text block with textFields, and turns the sex and ethnic codes into names with sexName and
 * nationName before it fills an IDCardInfo. The photo bytes are only copied out, never decoded.
 * The short overload wraps the int one, and the static helpers hold no state.
 */
package slam.ajni;

import java.nio.charset.StandardCharsets;

/**
 * Reads the data an ID-card reader returns: the text block's length and the photo's length (two
 * bytes each, high byte first), the text block, then the photo (WLT). The text block is UCS-2
 * little-endian with fixed widths in bytes: name 30, sex code 2, ethnic code 4, birth 16,
 * address 70, number 36, authority 30, valid from 16, valid to 16, padded with spaces.
 */
public class IDCardProc {
	/**
	 * Byte widths in field order. They add up to 220, which is the least text length
	 * Parse_card_info accepts and exactly the number of bytes textFields reads.
	 */
	private static final int[] WIDTHS = {30, 2, 4, 16, 70, 36, 30, 16, 16};

	private static final String[] NATIONS = {"汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依", "朝鲜",
			"满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳", "佤", "畲", "高山", "拉祜", "水",
			"东乡", "纳西", "景颇", "柯尔克孜", "土", "达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南", "仡佬", "锡伯",
			"阿昌", "普米", "塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安", "裕固", "京", "塔塔尔",
			"独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺"};

	/**
	 * @param imgLen the photo's length goes into imgLen[0]
	 * @return 0, or -1 when the data is shorter than its lengths say
	 */
	public int Parse_card_info(byte[] raw, IDCardInfo info, int[] imgLen, byte[] img) {
		if (raw == null || raw.length < 4) return -1;
		// High byte first: raw[0]=0x01 and raw[1]=0x00 give 256. Masking with 0xFF keeps bytes
		// above 0x7F from turning negative.
		int textLen = ((raw[0] & 0xFF) << 8) | (raw[1] & 0xFF);
		int photoLen = ((raw[2] & 0xFF) << 8) | (raw[3] & 0xFF);
		// Rejects data too short for both blocks, and a text block too short for all nine fields,
		// so textFields never reads past it; on -1 the info object is left untouched.
		if (raw.length < 4 + textLen + photoLen || textLen < 220) return -1;
		String[] f = textFields(raw, 4);
		info.name = f[0];
		info.sex = sexName(f[1]);
		info.nation = nationName(f[2]);
		info.birth = f[3];
		info.address = f[4];
		info.id = f[5];
		info.authority = f[6];
		info.startDate = f[7];
		info.endDate = f[8];
		// The photo is copied and its length reported only when both outputs are passed; the text
		// fields are filled either way.
		if (imgLen != null && img != null) {
			System.arraycopy(raw, 4 + textLen, img, 0, photoLen);
			imgLen[0] = photoLen;
		}
		return 0;
	}

	/** As above, with the photo's length as a short. */
	public int Parse_card_info(byte[] raw, IDCardInfo info, short[] imgLen, byte[] img) {
		int[] len = new int[1];
		int ret = Parse_card_info(raw, info, len, img);
		// len[0] stays 0 when img is null or parsing fails, so imgLen[0] is then 0.
		if (imgLen != null) imgLen[0] = (short) len[0];
		return ret;
	}

	/**
	 * The text block's fields at offset: name, sex code, ethnic code, birth, address, number,
	 * authority, valid from, valid to.
	 */
	public static String[] textFields(byte[] data, int offset) {
		String[] f = new String[WIDTHS.length];
		for (int i = 0, pos = offset; i < WIDTHS.length; pos += WIDTHS[i++]) {
			// Each field is decoded on its own and trimmed of its space padding, so the 2-byte sex
			// field becomes one character such as "1".
			f[i] = new String(data, pos, WIDTHS[i], StandardCharsets.UTF_16LE).trim();
		}
		return f;
	}

	public static String sexName(String code) {
		// Any other code, including null, gives 未知, because equals is called on the literal.
		return "1".equals(code) ? "男" : "2".equals(code) ? "女" : "未知";
	}

	/** The ethnic group's name for its two-digit code (GB 3304). */
	public static String nationName(String code) {
		try {
			int n = Integer.parseInt(code);
			// Codes count from 1, so "03" parses to 3 and gives NATIONS[2], which is 回. Zero,
			// negative numbers and numbers past the table fall through to 其他, the same as text
			// that is not a number.
			if (n >= 1 && n <= NATIONS.length) return NATIONS[n - 1];
		} catch (NumberFormatException e) {
			// not a code
		}
		return "其他";
	}
}
