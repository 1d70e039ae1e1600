package com.renletro.decoder;

import cn.com.shptbm.idcr.DecodeWlt;

import java.io.IOException;

/** Stand-in for the SR reader SDK's WLT photo decoder (no package decodes WLT); file to file. */
public class WltDecoder {
	public void decode(String wltFile, String bmpFile) throws IOException {
		if (new DecodeWlt().Wlt2Bmp(wltFile, bmpFile) != 1) throw new IOException("photo not decoded: " + wltFile);
	}
}
