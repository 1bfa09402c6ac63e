/*
 * Reports whether the device has a connected network, and whether that network is mobile, both
 * from the active NetworkInfo.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's current connection, from ConnectivityManager.
 */
public class NetworkUtils {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated like having no network, so both public checks
		// return false rather than throw.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** True when the active connection is a mobile (metered carrier) one. */
	public static boolean isMobileNetwork(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Returns false for Wi-Fi or any other non-mobile type, even when it is connected.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
