/*
 * Stand-in for Apache HttpClient's org.apache.http.conn.ClientConnectionManager: what
 * httpclient.HttpClient.getConnectionManager() and d.HttpClient.e() return.
 */
package httpclient;

public interface ClientConnectionManager {

    void shutdown();
}
