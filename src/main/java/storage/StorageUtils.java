/*
 * Returns the path of the app's external Downloads directory, creating it if needed, or null when
 * that cannot be done.
 */
package storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where downloads go: the app's external download folder.
 */
public class StorageUtils {

	/** Null when external storage is not mounted or the folder cannot be made. */
	public static String getDownloadDir(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return null;
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// An existing directory is used as it is. Otherwise mkdirs must succeed, so a plain file
		// at that path also gives null.
		if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) return null;
		return dir.getAbsolutePath();
	}
}
