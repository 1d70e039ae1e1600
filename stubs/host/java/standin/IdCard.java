package standin;

import java.nio.charset.StandardCharsets;

/**
 * A Chinese ID card that a run gives a stand-in reader: its text fields (sex and ethnic group as
 * their codes, dates as yyyyMMdd) and its photo data (WLT). data() is what a reader reads off it:
 * the text block's length and the photo's length (two bytes each, high first), the text block in
 * UCS-2 little-endian at the fixed widths, then the photo.
 */
public class IdCard {
	private static final int[] WIDTHS = {30, 2, 4, 16, 70, 36, 30, 16, 16};
	private static final int TEXT_LEN = 256;

	public final String name, sexCode, nationCode, birth, address, number, authority, validFrom, validTo;
	public final byte[] photo;

	public IdCard(String name, String sexCode, String nationCode, String birth, String address, String number,
			String authority, String validFrom, String validTo, byte[] photo) {
		this.name = name;
		this.sexCode = sexCode;
		this.nationCode = nationCode;
		this.birth = birth;
		this.address = address;
		this.number = number;
		this.authority = authority;
		this.validFrom = validFrom;
		this.validTo = validTo;
		this.photo = photo;
	}

	public byte[] data() {
		String[] fields = {name, sexCode, nationCode, birth, address, number, authority, validFrom, validTo};
		byte[] out = new byte[4 + TEXT_LEN + photo.length];
		out[0] = (byte) (TEXT_LEN >> 8);
		out[1] = (byte) TEXT_LEN;
		out[2] = (byte) (photo.length >> 8);
		out[3] = (byte) photo.length;
		int pos = 4;
		for (int i = 0; i < fields.length; i++) {
			StringBuilder padded = new StringBuilder(fields[i]);
			while (padded.length() * 2 < WIDTHS[i]) padded.append(' ');
			byte[] b = padded.toString().getBytes(StandardCharsets.UTF_16LE);
			System.arraycopy(b, 0, out, pos, WIDTHS[i]);
			pos += WIDTHS[i];
		}
		for (int i = pos; i < 4 + TEXT_LEN; i += 2) out[i] = ' ';
		System.arraycopy(photo, 0, out, 4 + TEXT_LEN, photo.length);
		return out;
	}
}
