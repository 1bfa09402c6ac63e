/*
 * Tells the Apache HTTP client to close each connection once its response has been handled, so
 * every request opens a new connection instead of reusing a kept-alive one.
 */
package app.response;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

/**
 * Stateless shared instance; keepAlive() returns false for every response.
 */
public class NoConnectionReuseStrategy implements ConnectionReuseStrategy {
    public static final NoConnectionReuseStrategy INSTANCE = new NoConnectionReuseStrategy();

    @Override
    public boolean keepAlive(HttpResponse response, HttpContext context) {
        return false;
    }
}
