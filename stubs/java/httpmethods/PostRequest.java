/*
 * Stand-in for Apache HttpClient's org.apache.http.client.methods.HttpPost under the package name
 * the project imports.
 */
package httpmethods;

import httpcore.HttpEntity;

public class PostRequest extends HttpRequest {

    public PostRequest(String url) {
        super("POST", url);
    }

    public void setEntity(HttpEntity entity) {
        this.entity = entity;
    }
}
