/*
 * Stand-in for Apache HttpClient's org.apache.http.client.methods.HttpGet under the package name
 * the project imports.
 */
package httpmethods;

public class GetRequest extends HttpRequest {

    public GetRequest(String url) {
        super("GET", url);
    }
}
