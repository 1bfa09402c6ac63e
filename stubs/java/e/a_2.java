/*
 * Stand-in for Apache HttpClient's org.apache.http.client.config.RequestConfig under the renamed
 * form the project imports: b() = custom(); Builder d = setConnectTimeout,
 * e = setConnectionRequestTimeout, n = setSocketTimeout, a = build. Times in milliseconds.
 */
package e;

public class a_2 {

    public final int connectTimeout;
    public final int connectionRequestTimeout;
    public final int socketTimeout;

    private a_2(Builder builder) {
        connectTimeout = builder.connectTimeout;
        connectionRequestTimeout = builder.connectionRequestTimeout;
        socketTimeout = builder.socketTimeout;
    }

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {

        private int connectTimeout;
        private int connectionRequestTimeout;
        private int socketTimeout;

        public Builder d(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Builder e(int timeout) {
            connectionRequestTimeout = timeout;
            return this;
        }

        public Builder n(int timeout) {
            socketTimeout = timeout;
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }
}
