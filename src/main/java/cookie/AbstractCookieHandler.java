package cookie;

import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieAttributeHandler;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.MalformedCookieException;

/**
 * Base for attribute handlers that never reject or filter a cookie. Subclasses supply only parse.
 */
public abstract class AbstractCookieHandler
implements CookieAttributeHandler {

    public AbstractCookieHandler() {
        super();
    }

    @Override
    public void validate(final Cookie cookie, final CookieOrigin origin)
            throws MalformedCookieException {
        // Validation by default is just a no-op
    }

    @Override
    public boolean match(final Cookie cookie, final CookieOrigin origin) {
        // Match by default is always positive
        return true;
    }

}
