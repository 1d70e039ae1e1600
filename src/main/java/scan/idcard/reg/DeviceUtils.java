package scan.idcard.reg;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sybeza.mobileappshell.App;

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
}
