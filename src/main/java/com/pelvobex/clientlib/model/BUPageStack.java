/*
 * Holds one page record: a flag, a used marker, its Fragment and a URL, set and read through plain
 * getters and setters without checks.
 */
package com.pelvobex.clientlib.model;

import android.support.v4.app.Fragment;

public class BUPageStack {

	private String mFlag;
	private boolean isUsed;
	private Fragment mFragment;
	private String mUrl;

	public String getmFlag() {
		return mFlag;
	}

	public void setmFlag(String mFlag) {
		this.mFlag = mFlag;
	}

	public boolean isUsed() {
		return isUsed;
	}

	public void setUsed(boolean isUsed) {
		this.isUsed = isUsed;
	}

	public Fragment getmFragment() {
		return mFragment;
	}

	public void setmFragment(Fragment mFragment) {
		this.mFragment = mFragment;
	}

	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}
}
