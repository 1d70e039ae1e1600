/*
 * Classifies the active network as none, Wi-Fi or mobile, using ConnectivityManager's active
 * NetworkInfo.
 */
package scan.idcard.reg;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether and how the phone is online. */
public class NetStateManager {
	public enum NetState {
		NOWAY, WIFI, MOBILE
	}

	@SuppressWarnings("deprecation")
	public static NetState getCurNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No active network, and one that is still connecting, both count as NOWAY.
		if (info == null || !info.isConnected()) return NetState.NOWAY;
		// Any connected type other than Wi-Fi, such as Ethernet, counts as MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NetState.WIFI : NetState.MOBILE;
	}
}
