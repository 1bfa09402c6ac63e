package cookie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import cookie.api.CookieAttributeHandler;
import cookie.api.CookieOrigin;
import params.HttpParams;

import org.junit.Test;

public class CookieSpecFactoryTest {

    @Test
    public void factorySpecParsesAndMatchesACookieThroughItsHandlers() throws Exception {
        final CookieAttributeRegistry spec = (CookieAttributeRegistry) new CookieSpecFactory().create(null);
        final String[] path = new String[1];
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
        assertFalse(cookie.isExpired(now));
        spec.getHandler("discard").parse(cookie, null);
        assertTrue(cookie.isExpired(now));

        final CookieOrigin origin = new CookieOrigin();
        assertEquals(3, spec.getHandlers().size());
        for (CookieAttributeHandler handler : spec.getHandlers()) {
            handler.validate(cookie, origin);
            assertTrue(handler.match(cookie, origin));
        }
        assertNull(spec.getHandler("Path"));

        // Only a SetCookie2 is made persistent.
        final BasicCookie plain = new BasicCookie("a", "b");
        spec.getHandler("discard").parse(plain, null);
        assertFalse(plain.isExpired(now));
    }

    @Test
    public void paramsAreReadAndNullParamsGiveADefaultSpec() {
        final List<String> asked = new ArrayList<>();
        final HttpParams params = new HttpParams() {
            @Override
            public Object getParameter(String name) {
                asked.add(name);
                return Collections.singletonList("EEE, dd MMM yyyy HH:mm:ss zzz");
            }

            @Override
            public boolean getBooleanParameter(String name, boolean defaultValue) {
                asked.add(name);
                return true;
            }
        };
        final CookieSpecFactory factory = new CookieSpecFactory();
        assertTrue(factory.createWithParams(params) instanceof BrowserCompatSpec);
        assertEquals(2, asked.size());
        assertTrue(factory.createWithParams(null) instanceof BrowserCompatSpec);
    }

    @Test
    public void cloneCopiesThePorts() throws Exception {
        final BasicClientCookie cookie = new BasicClientCookie("sid", "42");
        final int[] ports = {80, 8080};
        cookie.setPorts(ports);
        final BasicClientCookie copy = (BasicClientCookie) cookie.clone();
        assertNotSame(ports, copy.getPorts());
        assertArrayEquals(ports, copy.getPorts());
    }

    @Test
    public void nullArgumentsAreRejected() {
        final CookieAttributeRegistry spec = new BrowserCompatSpec();
        try {
            spec.registerHandler(null, new PathCookieHandler());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            spec.registerHandler("path", null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new PathCookieHandler().parse(null, "/");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
