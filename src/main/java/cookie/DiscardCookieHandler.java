/*
 * Handles the cookie Discard attribute. Parsing marks the cookie to be discarded, while validation
 * and matching never reject a cookie.
 */
package cookie;

import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieAttributeHandler;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.SetCookie;
import org.apache.http.cookie.SetCookie2;

public class DiscardCookieHandler
implements CookieAttributeHandler {

    public DiscardCookieHandler() {
        super();
    }

    @Override
    public void parse(final SetCookie cookie, final String value) {
        // Only a SetCookie2 has a discard flag; any other SetCookie is left unchanged, and the
        // attribute's value is ignored either way.
        if (cookie instanceof SetCookie2) {
            final SetCookie2 cookie2 = (SetCookie2) cookie;
            cookie2.setDiscard(true);
        }
    }

    @Override
    public void validate(final Cookie cookie, final CookieOrigin origin) {
    }

    @Override
    public boolean match(final Cookie cookie, final CookieOrigin origin) {
        // This attribute never keeps a cookie out of a request.
        return true;
    }

}
