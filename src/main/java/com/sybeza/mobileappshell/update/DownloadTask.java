/*
 * Carries one download request from a screen to DownloadService through DownloadUtils.addTask; it
 * is a plain bean with no checks of its own.
 */
package com.sybeza.mobileappshell.update;

/** One package to download: from where, to where, from which byte on, and whom to tell. */
public class DownloadTask {
	private String url;
	private String localPath;
	/**
	 * Byte offset to resume from, 0 unless set; read back through getFileBreakPoint rather than a
	 * getter named like the setter.
	 */
	private long breakPoint;
	private HttpUtils.OnDownloadListener onDownloadListener;

	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getLocalPath() { return localPath; }
	public void setLocalPath(String localPath) { this.localPath = localPath; }
	public long getFileBreakPoint() { return breakPoint; }
	public void setBreakPoint(long breakPoint) { this.breakPoint = breakPoint; }
	public HttpUtils.OnDownloadListener getOnDownloadListener() { return onDownloadListener; }
	public void setOnDownloadListener(HttpUtils.OnDownloadListener listener) { this.onDownloadListener = listener; }
}
