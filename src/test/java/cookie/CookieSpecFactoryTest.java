/*
 * Takes the spec that CookieSpecFactory.create(null) returns as a CookieAttributeRegistry and
 * drives its handlers directly. The path, comment and discard handlers parse values into one
 * cookie. Then each of the three registered handlers must validate and match that cookie against
 * an https origin on the same path.
 */
package cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.apache.http.cookie.CookieAttributeHandler;
import org.apache.http.cookie.CookieOrigin;
import org.junit.Test;

public class CookieSpecFactoryTest {

    @Test
    public void factorySpecParsesAndMatchesACookieThroughItsHandlers() throws Exception {
        final CookieAttributeRegistry spec = (CookieAttributeRegistry) new CookieSpecFactory().create(null);
        final String[] path = new String[1];
        // The subclass records the exact string setPath receives, so the test can check that the
        // path handler passes /shop through the setter.
        final BasicClientCookie cookie = new BasicClientCookie("sid", "42") {
            @Override
            public void setPath(String value) {
                path[0] = value;
                super.setPath(value);
            }
        };
        final Date now = new Date();

        spec.getHandler("path").parse(cookie, "/shop");
        spec.getHandler("comment").parse(cookie, "session");
        assertEquals("/shop", path[0]);
        // The cookie must not be expired before discard is parsed, and must be expired after
        // discard is parsed with a null value.
        assertFalse(cookie.isExpired(now));
        spec.getHandler("discard").parse(cookie, null);
        assertTrue(cookie.isExpired(now));

        final CookieOrigin origin = new CookieOrigin("shop.example", 443, "/shop", true);
        assertEquals(3, spec.getHandlers().size());
        for (CookieAttributeHandler handler : spec.getHandlers()) {
            handler.validate(cookie, origin);
            assertTrue(handler.match(cookie, origin));
        }
        // Handler names are case-sensitive: Path gives null.
        assertNull(spec.getHandler("Path"));

        // Only a SetCookie2 is discarded.
        final org.apache.http.impl.cookie.BasicClientCookie plain =
                new org.apache.http.impl.cookie.BasicClientCookie("a", "b");
        spec.getHandler("discard").parse(plain, null);
        assertFalse(plain.isExpired(now));
    }
}
