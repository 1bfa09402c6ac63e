package app.response;

import a.HttpResponse;

import h0.f_2;

/**
 * Stateless shared instance; a() returns false for every response.
 */
public class NoRetryHandler implements a.b_2 {
    public static final NoRetryHandler INSTANCE = new NoRetryHandler();

    @Override
    public boolean a(HttpResponse response, f_2 context) {
        return false;
    }
}
