/*
 * Stand-in for Apache HttpClient's org.apache.http.client.methods.CloseableHttpResponse under the
 * renamed form the project imports.
 */
package g;

import a.HttpResponse;

import java.io.Closeable;

public interface c_2 extends HttpResponse, Closeable {
}
