package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Stand-in for the social-share SDK: one item of the share board. */
public class SnsPlatform {
	public String mShowWord;
	public SHARE_MEDIA mPlatform;

	public SnsPlatform(SHARE_MEDIA platform) {
		mPlatform = platform;
		mShowWord = platform.getShowWord();
	}
}
