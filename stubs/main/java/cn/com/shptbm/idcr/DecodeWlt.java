package cn.com.shptbm.idcr;

import com.guoguang.jni.JniCall;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for a vendor's native WLT photo decoder (no package decodes WLT): from file to file,
 * through the same stand-in decoder as com.guoguang.jni.JniCall.
 */
public class DecodeWlt {

	/** @return 1 with the BMP written, -1 when the photo can't be read or written */
	public int Wlt2Bmp(String wltPath, String bmpPath) {
		try {
			byte[] bmp = new byte[38862];
			if (JniCall.Huaxu_Wlt2Bmp(Files.readAllBytes(Paths.get(wltPath)), bmp, 0) != 1) return -1;
			Files.write(Paths.get(bmpPath), bmp);
			return 1;
		} catch (IOException e) {
			return -1;
		}
	}
}
