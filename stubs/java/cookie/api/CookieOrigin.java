/*
 * Stand-in for Apache HttpClient's org.apache.http.cookie.CookieOrigin under the package name the
 * project imports. No member is called.
 */
package cookie.api;

public class CookieOrigin {
}
