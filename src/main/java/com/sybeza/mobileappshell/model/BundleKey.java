/*
 * Holds shared names and constants, so the sender and receiver of an Intent extra agree on its
 * key; WelcomeJumpurl sends the address, the test address and the test flag under these keys.
 * There are also cache, refresh and request-code constants.
 */
package com.sybeza.mobileappshell.model;

public class BundleKey {
	
	public static final String TAG_BUNDLE_WEBVIEW_URL 	  = "bundle_webview_url";
	public static final String TAG_BUNDLE_WEBVIEW_URL_TESTFLAG 	  = "bundle_webview_url_testflag";//测试版标记
	public static final String TAG_BUNDLE_WEBVIEW_URL_TEST 	  = "bundle_webview_url_test";//测试产品url
	public static final String TAG_BUNDLE_TITLE 		  = "bundle_title";
	public static final String TAG_BUNDLE_DATA 			  = "bundle_data";
	public static final String TAG_BUNDLE_WEALTH_DATA 	  = "bundle_wealth_data";
	public static final String BUNDLE_KEY_START_ACTIVITY_MSG="bundle_key_start_activity_msg";
	
	public static final String APP_CACHE_DIRNAME = "/htmlcache";
	/**
	 * Thirty minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
	 */
	public static final long REFRESH_INTERVAL = 30 * 60 * 1000;// 刷新间隔
	
	/**
	 * Request code for update results; it must differ from other request codes that are compared
	 * in the same result handler.
	 */
	public static final int REQUEST_CODE_UPDATE = 9;// 更新
	public static final String KEY_INDEX = "KEY_INDEX";
	public static final String KEY_URL = "KEY_URL";
	public static final String KEY_MODE = "KEY_MODE";
	public static final String KEY_CALLBACK = "KEY_CALLBACK";
	public static final String KEY_TITLE = "KEY_TITLE";
}
