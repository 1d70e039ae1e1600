/*
 * Stores page-supplied settings in one private SharedPreferences file; each accessor opens it by
 * name, and each write uses commit, which saves synchronously on the calling thread. Servers are
 * kept as four string keys named from the reader type, so getobjectInfo, setobjectInfo and
 * clearobjectInfo must be given the same type string. The update reminder is three keys written
 * together by setUpdateMsg and read back one at a time.
 */
package scan.idcard.reg;

import android.content.Context;
import android.content.SharedPreferences;

import com.sybeza.mobileappshell.model.Server;

/**
 * What the pages hand over to keep: the user (id and password, setdate), the card-decode
 * servers by reader type, the web resources' version, and the update reminder (LATER/NERVER
 * with its time and version).
 */
public class PreferencesBCR {
	/**
	 * Every value is kept under this file name; renaming it leaves earlier values behind in the
	 * old file.
	 */
	private static final String FILE = "PreferencesBCR";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static String getUserInfo(Context context) {
		// null, not "", when no user is saved; the password getter behaves the same.
		return prefs(context).getString("userId", null);
	}

	public static String getPwdInfo(Context context) {
		return prefs(context).getString("pwd", null);
	}

	public static void setUserInfo(Context context, String userId, String pwd) {
		prefs(context).edit().putString("userId", userId).putString("pwd", pwd).commit();
	}

	public static void clearUserInfo(Context context) {
		prefs(context).edit().remove("userId").remove("pwd").commit();
	}

	/** The server saved for a reader type; empty fields when none is. */
	public static Server getobjectInfo(Context context, String type) {
		SharedPreferences p = prefs(context);
		Server s = new Server();
		s.setTYPE(type);
		// Keys are the type, a dot and the field, for example "U53.IP".
		s.setIP(p.getString(type + ".IP", ""));
		s.setPORT(p.getString(type + ".PORT", ""));
		s.setUSERNAME(p.getString(type + ".USERNAME", ""));
		s.setPWD(p.getString(type + ".PWD", ""));
		return s;
	}

	public static void setobjectInfo(Context context, String type, Server server) {
		// The Server's own TYPE is ignored here; the type argument alone names the keys.
		prefs(context).edit().putString(type + ".IP", server.getIP()).putString(type + ".PORT", server.getPORT())
				.putString(type + ".USERNAME", server.getUSERNAME()).putString(type + ".PWD", server.getPWD()).commit();
	}

	public static void clearobjectInfo(Context context, String type) {
		prefs(context).edit().remove(type + ".IP").remove(type + ".PORT").remove(type + ".USERNAME").remove(type + ".PWD").commit();
	}

	/** "0" until a page sets one. */
	public static String getWebVersion(Context context) {
		// Stored as a string, with "0" as the default.
		return prefs(context).getString("webVersion", "0");
	}

	public static void setWebVersion(Context context, String version) {
		prefs(context).edit().putString("webVersion", version).commit();
	}

	public static void setUpdateMsg(Context context, String version, String type, long time) {
		// All three keys go out in one commit, so a reader never sees the version from one call
		// with the time from another.
		prefs(context).edit().putString("updateVersion", version).putString("warningType", type).putLong("warningTime", time).commit();
	}

	public static String getWarninType(Context context) {
		// "" when no reminder has been set; the time then reads 0 and the version "".
		return prefs(context).getString("warningType", "");
	}

	public static long getWarningTime(Context context) {
		return prefs(context).getLong("warningTime", 0);
	}

	public static String getCurrentUpdateVersion(Context context) {
		return prefs(context).getString("updateVersion", "");
	}
}
