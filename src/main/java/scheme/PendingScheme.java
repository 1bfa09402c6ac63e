/*
 * Holds at most one launch Uri as a string. save replaces it, get reads it without clearing it,
 * and clear empties it.
 */
package scheme;

import android.net.Uri;

/**
 * The last launch Uri, kept as a string until it is handled.
 */
public class PendingScheme {

	private String value;

	/** A null Uri keeps nothing. */
	public void save(Uri uri) {
		value = uri == null ? null : uri.toString();
	}

	public String get() {
		return value;
	}

	public void clear() {
		value = null;
	}
}
