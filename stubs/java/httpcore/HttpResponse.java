/*
 * Stand-in for Apache HttpCore's org.apache.http.HttpResponse under the package name the project
 * imports: only the members this project calls.
 */
package httpcore;

public interface HttpResponse {

    HttpEntity getEntity();

    HttpHeader[] getHeaders(String name);

    StatusLine getStatusLine();
}
