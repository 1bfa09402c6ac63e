package app.response;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

/**
 * Stateless shared instance; keepAlive() returns false for every response.
 */
public class NoRetryHandler implements ConnectionReuseStrategy {
    public static final NoRetryHandler INSTANCE = new NoRetryHandler();

    @Override
    public boolean keepAlive(HttpResponse response, HttpContext context) {
        return false;
    }
}
