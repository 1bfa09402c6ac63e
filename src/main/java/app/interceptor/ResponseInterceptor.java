package app.interceptor;

/**
 * A hook added to a request's InterceptorChain; it declares no callback.
 */
public interface ResponseInterceptor {
}
