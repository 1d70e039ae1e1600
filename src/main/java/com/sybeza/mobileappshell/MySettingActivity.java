/*
 * Shows a preference screen from the mytextpreference XML and sets the dialog button labels of its
 * "edit_0" text preference.
 */
package com.sybeza.mobileappshell;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

public class MySettingActivity extends PreferenceActivity {
	@Override  
	protected void onCreate(Bundle icicle) {  
		super.onCreate(icicle);  
		addPreferencesFromResource(R.xml.mytextpreference);  
		// A missing "edit_0" key returns null, and the next line would throw.
		EditTextPreference mEditText = (EditTextPreference) findPreference("edit_0");  
		mEditText.setPositiveButtonText("确定");  
		mEditText.setNegativeButtonText("取消");  
	}
}
