package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for the social-share SDK: a picture to share, as its encoded bytes. */
public class UMImage {
	private final byte[] data;

	public UMImage(Context context, byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
