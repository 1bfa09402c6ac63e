/*
 * Returns true on the first sign of root. It checks the build tags for test-keys first, then a
 * fixed list of su and root-manager paths for any that exist.
 */
package helper;

import android.os.Build;

import java.io.File;

/**
 * Root detection from the device's own signs: a test-keys build or an su binary or root manager
 * on the system paths.
 */
public class DeviceSecurity {

	private static final String[] ROOT_PATHS = {
			"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/su",
			"/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
			"/su/bin/su", "/system/app/Superuser.apk" };

	public static boolean isRooted() {
		String tags = Build.TAGS;
		// A null TAGS value just falls through to the path checks.
		if (tags != null && tags.contains("test-keys")) return true;
		for (String path : ROOT_PATHS) {
			// exists() returns false for a path the app cannot see, so an unreadable location
			// counts as absent.
			if (new File(path).exists()) return true;
		}
		return false;
	}
}
