/*
 * Singleton that forwards reads and writes to storage.AppPreferences. Its eager instance holds no
 * state, so the storage singleton is only created on the first get or put.
 */
package prefs;

/**
 * The app's preferences under this package name; hands on to storage.AppPreferences (one store).
 */
public class AppPreferences {

	private static final AppPreferences instance = new AppPreferences();

	public static AppPreferences getInstance() {
		return instance;
	}

	public String getString(String key) {
		return storage.AppPreferences.getInstance().getString(key);
	}

	public void putString(String key, String value) {
		storage.AppPreferences.getInstance().putString(key, value);
	}
}
