/*
 * Stand-in for Apache HttpClient's org.apache.http.client.methods.HttpPost under the renamed form
 * the project imports (a = setEntity).
 */
package g;

import httpcore.HttpEntity;

public class i_2 extends j_2 {

    public i_2(String url) {
        super("POST", url);
    }

    public void a(HttpEntity entity) {
        this.entity = entity;
    }
}
