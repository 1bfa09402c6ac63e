/*
 * Stand-in for Apache HttpClient's org.apache.http.client.methods.HttpRequestBase under the
 * renamed form the project imports (m = releaseConnection); one implementation with
 * httpmethods.HttpRequest.
 */
package g;

import httpmethods.HttpRequest;

public abstract class j_2 extends HttpRequest {

    protected j_2(String method, String url) {
        super(method, url);
    }

    public void m() {
        abort();
    }
}
