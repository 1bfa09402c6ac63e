/*
 * Stand-in for Apache HttpCore's org.apache.http.params.HttpConnectionParams under the package
 * name the project imports: the connection and socket timeouts, in milliseconds, kept in params.
 */
package httpparams;

public final class HttpConnectionParams {

    private static final String CONNECTION_TIMEOUT = "http.connection.timeout";
    private static final String SO_TIMEOUT = "http.socket.timeout";

    public static void setConnectionTimeout(HttpParams params, int timeout) {
        params.setParameter(CONNECTION_TIMEOUT, timeout);
    }

    public static void setSoTimeout(HttpParams params, int timeout) {
        params.setParameter(SO_TIMEOUT, timeout);
    }

    public static int getConnectionTimeout(HttpParams params) {
        Object value = params.getParameter(CONNECTION_TIMEOUT);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public static int getSoTimeout(HttpParams params) {
        Object value = params.getParameter(SO_TIMEOUT);
        return value instanceof Integer ? (Integer) value : 0;
    }
}
