/*
 * Signs a text with an RSA private key given as a string and returns the signature in Codec's text
 * form.
 */
package sunrise;

import com.renletro.reader.Logger;
import com.renletro.util.Codec;

import java.security.PrivateKey;

public class RsaSigner {

	public String sign(String privateKeyStr, String content) {
		String result = "";
		try {
			PrivateKey privateKey = PrivateKeyLoader
					.loadPrivateKey(privateKeyStr);
			java.security.Signature signet = java.security.Signature
					.getInstance("MD5withRSA");
			signet.initSign(privateKey);
			// The content is signed as GBK bytes with MD5withRSA, so a verifier must use the same
			// charset and algorithm.
			signet.update(content.getBytes("GBK"));
			byte[] signed = signet.sign();
			result = "0101" + Codec.encode(signed);
		} catch (Exception ex) {
			Logger.error("SRReader","error",ex);
			// Failures return fixed text instead of throwing. Only successful results start with
			// 0101.
			result = "签名失败";
		}
		return result;
	}
}
