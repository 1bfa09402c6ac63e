/*
 * Parses the path attribute by storing its value on the cookie, and keeps the parent's default
 * validation and matching.
 */
package cookie;

import org.apache.http.cookie.SetCookie;
import org.apache.http.util.Args;

/**
 * ClassName:PathCookieHandler
 *
 */
public class PathCookieHandler extends AbstractCookieHandler {

	public PathCookieHandler() {
		super();
	}

	@Override
	public void parse(final SetCookie cookie, final String value) {
		// A null cookie fails here with an exception; a null value is passed on as it is.
		Args.notNull(cookie, "Cookie");
		cookie.setPath(value);
	}

}
