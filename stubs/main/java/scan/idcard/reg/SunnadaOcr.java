package scan.idcard.reg;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.sdk.QrDecoder;

/**
 * Stand-in for the vendor's ID-card OCR engine (not to be had here). It reads the fields from the
 * picture through the code printed on the card picture that a run gives: name|sex|nation|birth|
 * address|number.
 */
public class SunnadaOcr {
	private static SunnadaOcr instance;

	public static synchronized SunnadaOcr getInstance() {
		if (instance == null) instance = new SunnadaOcr();
		return instance;
	}

	/** @return name, sex, nation, birth, address, number; null when nothing is recognised */
	public String[] recognise(String path) {
		try {
			String text = QrDecoder.decode(Files.readAllBytes(new File(path).toPath()));
			String[] fields = text == null ? null : text.split("\\|", -1);
			return fields != null && fields.length == 6 ? fields : null;
		} catch (IOException e) {
			return null;
		}
	}
}
