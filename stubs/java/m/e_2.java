/*
 * Stand-in for Apache HttpClient's org.apache.http.client.ClientProtocolException under the
 * renamed form the project imports.
 */
package m;

import java.io.IOException;

public class e_2 extends IOException {
}
