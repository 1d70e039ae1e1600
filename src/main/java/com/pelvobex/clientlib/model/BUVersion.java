/*
 * Fetches the app's start-up settings from its backend, keeps them for the getters, and decides
 * whether to offer an update. getInitialInfo hands the request to the inherited sendRequest with a
 * BUBusiIO. Its responseHeader keeps the headers, and its output parses the JSON and caches the
 * tab icons before the callback sees the result. isUpdate compares the backend's versionCode with
 * the app's and honours a stored LATER or NERVER choice.
 */
package com.pelvobex.clientlib.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvobex.clientlib.peripheral.StrUtils;
import com.sybeza.mobileappshell.model.Tab;
import com.sybeza.mobileappshell.model.Title;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import scan.idcard.reg.PreferencesBCR;

/**
 * How the app starts, as its backend answers <baseUrl>/adaptor/initializeAppAndroid.shtml (GET,
 * with the WebView's cookies and the app's version, versionName, ostype and appId as
 * parameters), and the version it may update to. The answer is JSON: gotype ("login" or "main"),
 * loginPage, mainindex, urls (one per home tab), titles (one Title per tab), tab ({name,
 * imgNormal, imgSelected}, four), versionCode, pkgName, pkgPath, isNeedUpdate, updateLog,
 * updateTitle. Its headers are kept (Set-Cookie), and the tab icons are downloaded before the
 * callback.
 */
public class BUVersion extends BUBase {
	public static final int DEFAULT_UPDATE = 0;
	public static final int LATER_UPDATE = 1;
	public static final int REFUSE_UPDATE = 2;
	/** how long a LATER holds the update back */
	static final long LATER_MS = 24L * 60 * 60 * 1000;

	private boolean initialInfo;
	private String gotype = "";
	private String loginPage = "";
	private int mainindex;
	private String[] urls = new String[0];
	private Title[] titles = new Title[0];
	private Tab[] tab = new Tab[0];
	private Map<String, List<String>> headers = Collections.emptyMap();
	private String strVersionCode = "";
	private String strPkgName = "";
	private String strPkgPath = "";
	private boolean isNeedUpdate;
	private String strUpdateLog;
	private String strUpdateTitle;

	/** Asks the backend at url how to start; the callback gets code 0 when the answer is read. */
	public boolean getInitialInfo(String cookies, Context ctx, String url, Object observer, BUCallback callback) {
		Map<String, String> header = new HashMap<>();
		// Without cookies, the request goes out with no Cookie header at all.
		if (cookies != null) header.put("Cookie", cookies);
		// The version data comes from the shared BUSystem.busiSystem, which must be set up before
		// this call.
		BUSystem sys = BUSystem.busiSystem;
		String query = "?version=" + sys.getAppVer() + "&versionName=" + sys.getAppVerName() + "&ostype=" + sys.getOstype()
				+ "&appId=" + sys.getAppId();
		return sendRequest(url, url + query, "GET", header, observer, callback, new BUBusiIO() {
			@Override
			public void responseHeader(int responseCode, URL u, Map<String, List<String>> h) {
				headers = h;
			}

			@Override
			public BUBaseWrapper output(boolean ok, byte[] data) throws Exception {
				// A failed or empty response ends with code -2 and leaves every field as it was.
				if (!ok || data == null) return new BUBaseWrapper(-2, "网络异常");
				read(JSON.parseObject(new String(data, StandardCharsets.UTF_8)));
				// Icons are downloaded one after another inside output, so the callback waits for
				// them, and a failed download throws out of output.
				for (Tab t : tab) {
					cache(t.getValueResNormal());
					cache(t.getValueResSelected());
				}
				return new BUBaseWrapper();
			}
		});
	}

	private void read(JSONObject o) {
		// A missing gotype reads as null, not as the "" default. A missing mainindex or
		// isNeedUpdate falls back to 0 or false, fastjson's values for absent keys.
		gotype = o.getString("gotype");
		loginPage = StrUtils.getNotNullStrValue(o.getString("loginPage"));
		mainindex = o.getIntValue("mainindex");
		// Absent arrays become empty ones, so urls, titles and tab are never null.
		urls = o.containsKey("urls") ? o.getJSONArray("urls").toArray(new String[0]) : new String[0];
		titles = o.containsKey("titles") ? o.getJSONArray("titles").toJavaList(Title.class).toArray(new Title[0]) : new Title[0];
		tab = o.containsKey("tab") ? o.getJSONArray("tab").toJavaList(Tab.class).toArray(new Tab[0]) : new Tab[0];
		strVersionCode = StrUtils.getNotNullStrValue(o.getString("versionCode"));
		strPkgName = StrUtils.getNotNullStrValue(o.getString("pkgName"));
		strPkgPath = StrUtils.getNotNullStrValue(o.getString("pkgPath"));
		isNeedUpdate = o.getBooleanValue("isNeedUpdate");
		// The update log and title stay null when their keys are absent.
		strUpdateLog = o.getString("updateLog");
		strUpdateTitle = o.getString("updateTitle");
	}

	/** Downloads an icon into its cache file, unless it is there. */
	private static void cache(BURes res) throws IOException {
		// An icon with no remote URL, or one already cached, is skipped.
		if (res.getRemoteURL() == null || res.isCached()) return;
		HttpURLConnection conn = (HttpURLConnection) new URL(res.getRemoteURL()).openConnection();
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The whole body is read before the file is opened, so a download that fails midway
			// writes no file.
			for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
			File file = new File(res.getCacheFile());
			// Creates the cache directory on first use.
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(body.toByteArray());
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Whether to show the update: always when it is forced; else when the backend's version is
	 * newer than the app's, unless (honourChoice) the user put this version off (LATER, for a day)
	 * or refused it (NERVER).
	 */
	public boolean isUpdate(boolean honourChoice) {
		// A forced update skips both the version comparison and the stored choice.
		if (isNeedUpdate) return true;
		if (!newer(strVersionCode, BUSystem.busiSystem.getAppVer())) return false;
		if (!honourChoice) return true;
		Context ctx = BUSystem.busiSystem.getCtx();
		String type = PreferencesBCR.getWarninType(ctx);
		// A stored choice counts only while its saved version equals the backend's versionCode; a
		// different version shows the update again.
		boolean sameVersion = strVersionCode.equals(PreferencesBCR.getCurrentUpdateVersion(ctx));
		if ("NERVER".equals(type) && sameVersion) return false;
		// For LATER: put off at time t, the update stays hidden until t + 24 h and then shows
		// again.
		return !("LATER".equals(type) && sameVersion && System.currentTimeMillis() - PreferencesBCR.getWarningTime(ctx) < LATER_MS);
	}

	private static boolean newer(String version, String current) {
		try {
			// The comparison is numeric, so "120" beats "119" and "99" loses to "100"; a
			// non-numeric code on either side never counts as newer.
			return Long.parseLong(version) > Long.parseLong(current);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public boolean isInitialInfo() { return initialInfo; }
	public void setIsInitialInfo(boolean initialInfo) { this.initialInfo = initialInfo; }
	public String getGotype() { return gotype; }
	public String getLoginPage() { return loginPage; }
	public int getMainindex() { return mainindex; }
	public String[] getUrls() { return urls; }
	public Title[] getTitles() { return titles; }
	public Tab[] getTab() { return tab; }
	public Map<String, List<String>> getHeaders() { return headers; }
	public String getStrVersionCode() { return strVersionCode; }
	public void setStrVersionCode(String strVersionCode) { this.strVersionCode = strVersionCode; }
	public String getStrPkgName() { return strPkgName; }
	public void setStrPkgName(String strPkgName) { this.strPkgName = strPkgName; }
	public String getStrPkgPath() { return strPkgPath; }
	public void setStrPkgPath(String strPkgPath) { this.strPkgPath = strPkgPath; }
	public boolean isIsNeedUpdate() { return isNeedUpdate; }
	public void setIsNeedUpdate(boolean isNeedUpdate) { this.isNeedUpdate = isNeedUpdate; }
	public String getStrUpdateLog() { return strUpdateLog; }
	public String getStrUpdateTitle() { return strUpdateTitle; }
}
