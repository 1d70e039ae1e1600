package scan.idcard.reg;

import android.content.Context;
import android.content.SharedPreferences;

/** The saved user (id and password) that the pages hand over with setdate. */
public class PreferencesBCR {
	private static final String FILE = "PreferencesBCR";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static String getUserInfo(Context context) {
		return prefs(context).getString("userId", null);
	}

	public static String getPwdInfo(Context context) {
		return prefs(context).getString("pwd", null);
	}
}
