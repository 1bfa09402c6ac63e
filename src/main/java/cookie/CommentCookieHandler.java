/*
 * Handles the comment attribute of a cookie. Only cookies that also implement SetCookie2 have
 * their comment set; every cookie passes validation and matching.
 */
package cookie;

import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieAttributeHandler;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.SetCookie;
import org.apache.http.cookie.SetCookie2;

public class CommentCookieHandler
implements CookieAttributeHandler {

    public CommentCookieHandler() {
        super();
    }

    @Override
    public void parse(final SetCookie cookie, final String commentValue) {
        // A plain SetCookie has no comment setter, so for it the value is dropped without any
        // error.
        if (cookie instanceof SetCookie2) {
            final SetCookie2 cookie2 = (SetCookie2) cookie;
            cookie2.setComment(commentValue);
        }
    }

    @Override
    public void validate(final Cookie cookie, final CookieOrigin origin) {
        // Always accept comment
    }

    @Override
    public boolean match(final Cookie cookie, final CookieOrigin origin) {
        // Always match comment
        return true;
    }

}
