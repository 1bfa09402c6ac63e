/*
 * Stand-in for Apache HttpClient's org.apache.http.client.methods.HttpGet under the renamed form
 * the project imports.
 */
package g;

public class g_2 extends j_2 {

    public g_2(String url) {
        super("GET", url);
    }
}
