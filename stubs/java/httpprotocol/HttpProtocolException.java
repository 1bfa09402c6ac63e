/*
 * Stand-in for Apache HttpClient's org.apache.http.client.ClientProtocolException under the
 * package name the project imports.
 */
package httpprotocol;

import java.io.IOException;

public class HttpProtocolException extends IOException {
}
