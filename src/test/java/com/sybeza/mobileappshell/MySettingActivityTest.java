/*
 * Checks under Robolectric that the settings screen's edit_0 preference shows 确定 and 取消 as its
 * dialog buttons. It also checks that text set on edit_0 lands under the same key in the default
 * shared preferences, the key MainActivity reads its start URL from in OtherShellsTest.
 */
package com.sybeza.mobileappshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import com.pelvobex.clientlib.model.BUSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySettingActivityTest {

	@Test
	public void editsTheUrlThatTheShellsLoad() {
		assertNotNull("App starts the business system", BUSystem.busiSystem);
		MySettingActivity activity = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		EditTextPreference pref = (EditTextPreference) activity.findPreference("edit_0");
		assertEquals("确定", pref.getPositiveButtonText());
		assertEquals("取消", pref.getNegativeButtonText());

		// Setting the text persists it at once, so the value can be read back without opening or
		// confirming the dialog.
		pref.setText("http://127.0.0.1:18080/other");
		assertEquals("http://127.0.0.1:18080/other",
				PreferenceManager.getDefaultSharedPreferences(activity).getString("edit_0", null));
	}
}
