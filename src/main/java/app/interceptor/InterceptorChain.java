/*
 * Keeps the interceptors in an ArrayList, which accepts duplicates and null and appends each one
 * at the end.
 */
package app.interceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * The interceptors added to one request, in the order they were added.
 */
public class InterceptorChain {

    private final List<ResponseInterceptor> interceptors = new ArrayList<>();

    public void addInterceptor(ResponseInterceptor interceptor) {
        interceptors.add(interceptor);
    }
}
