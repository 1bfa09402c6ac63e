/*
 * Lazily created singleton over one private SharedPreferences file, opened with the application
 * context from BaseApplication.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalmelio.mobile.app.BaseApplication;

/**
 * The app's one SharedPreferences store. prefs.AppPreferences and preferences.AppPreferences hand
 * on to it, so a value written under any of the three names is read under the others.
 */
public class AppPreferences {

	private static final String STORE_NAME = "app_preferences";
	private static AppPreferences instance;

	private final SharedPreferences store;

	private AppPreferences(Context context) {
		store = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized, so two threads making the first call at once cannot create two instances. The
	 * first call needs BaseApplication's context to be available.
	 */
	public static synchronized AppPreferences getInstance() {
		if (instance == null) {
			instance = new AppPreferences(BaseApplication.getContext());
		}
		return instance;
	}

	/** Never null: a missing key reads as "". */
	public String getString(String key) {
		String value = store.getString(key, "");
		// Also covers a null coming back from the store, so callers never have to check for null.
		return value == null ? "" : value;
	}

	public void putString(String key, String value) {
		// apply() updates memory at once and writes to disk in the background, so a getString
		// right after sees the new value.
		store.edit().putString(key, value).apply();
	}

	public String getValue(String key) {
		return getString(key);
	}

	/** "pad" or "phone". */
	public void setDeviceType(String deviceType) {
		putString("DEVICE_TYPE", deviceType);
	}

	public void setScreenMinSize(String size) {
		putString("SCREEN_MIN_SIZE", size);
	}
}
