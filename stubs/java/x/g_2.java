/*
 * Stand-in for Apache HttpClient's org.apache.http.impl.client.CloseableHttpClient under the
 * renamed form the project imports; httpimpl.DefaultHttpClient is its implementation.
 */
package x;

import d.HttpClient;

import java.io.Closeable;

public abstract class g_2 implements HttpClient, Closeable {
}
