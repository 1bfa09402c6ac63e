/*
 * Stand-in for Apache HttpClient's org.apache.http.cookie.SetCookie under the package name the
 * project imports: only the members this project calls.
 */
package cookie.api;

public interface SetCookie extends Cookie {

    void setPath(String path);
}
