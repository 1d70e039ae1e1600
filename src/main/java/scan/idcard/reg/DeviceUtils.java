/*
 * Looks up this app's own PackageInfo through App.getApp(), so it works only once the Application
 * exists, and reports the version code (0 if the lookup fails) or name (null if it fails). It also
 * reports free external storage, hands an APK to the system installer and formats progress as a
 * percentage.
 */
package scan.idcard.reg;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.sybeza.mobileappshell.App;

import java.io.File;
import java.util.Locale;

/** The installed package's version, read from the package manager. */
public class DeviceUtils {

	private static PackageInfo packageInfo() {
		try {
			return App.getApp().getPackageManager().getPackageInfo(App.getApp().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static int getVersionCode() {
		PackageInfo info = packageInfo();
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName() {
		PackageInfo info = packageInfo();
		return info == null ? null : info.versionName;
	}

	/** Free bytes of external storage. */
	public static long getExternalMemoryAvailableSize() {
		// getAvailableBytes counts the bytes available to apps and needs API level 18 or later.
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
	}

	/** Hands the package file to the system's installer. */
	public static void installAPK(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK lets a context that is not an activity start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	/** done of total as a percentage, "42%". */
	public static String percent(double done, double total) {
		// Truncates: 1 of 3 gives 33%; a total of 0 or less gives 0% instead of dividing by zero.
		// Locale.US keeps the digits ASCII.
		return String.format(Locale.US, "%d%%", total <= 0 ? 0 : (int) (done * 100 / total));
	}
}
