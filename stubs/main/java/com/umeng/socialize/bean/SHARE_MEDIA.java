package com.umeng.socialize.bean;

/**
 * Stand-in for the social-share SDK (not to be had here): the platforms the app names, each with
 * the name the share board shows and the package of the app that shares to it (null: no app).
 */
public enum SHARE_MEDIA {
	WEIXIN("微信", "com.tencent.mm"),
	WEIXIN_CIRCLE("朋友圈", "com.tencent.mm"),
	QQ("QQ", "com.tencent.mobileqq"),
	DINGTALK("钉钉", "com.alibaba.android.rimet"),
	SMS("短信", "com.android.mms"),
	EMAIL("邮件", null),
	MORE("更多", null),
	FLICKR("Flickr", null),
	FOURSQUARE("Foursquare", null),
	TUMBLR("Tumblr", null),
	POCKET("Pocket", null),
	PINTEREST("Pinterest", null),
	INSTAGRAM("Instagram", null),
	GOOGLEPLUS("Google+", null),
	YNOTE("有道云笔记", null),
	EVERNOTE("印象笔记", null);

	private final String showWord;
	private final String packageName;

	SHARE_MEDIA(String showWord, String packageName) {
		this.showWord = showWord;
		this.packageName = packageName;
	}

	public String getShowWord() {
		return showWord;
	}

	public String getPackageName() {
		return packageName;
	}
}
