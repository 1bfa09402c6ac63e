package cookie;

import cookie.api.Cookie;
import cookie.api.CookieAttributeHandler;
import cookie.api.CookieOrigin;
import cookie.api.SetCookie;
import cookie.api.SetCookie2;

public class PersistentCookieHandler
implements CookieAttributeHandler {

    public PersistentCookieHandler() {
        super();
    }

    @Override
    public void parse(final SetCookie cookie, final String value) {
        if (cookie instanceof SetCookie2) {
            final SetCookie2 cookie2 = (SetCookie2) cookie;
            cookie2.setPersistent(true);
        }
    }

    @Override
    public void validate(final Cookie cookie, final CookieOrigin origin) {
    }

    @Override
    public boolean match(final Cookie cookie, final CookieOrigin origin) {
        return true;
    }

}
