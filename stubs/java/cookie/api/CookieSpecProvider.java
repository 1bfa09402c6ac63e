/*
 * Stand-in for Apache HttpClient's org.apache.http.cookie.CookieSpecProvider under the package name
 * the project imports.
 */
package cookie.api;

import org.apache.http.protocol.HttpContext;

public interface CookieSpecProvider {

    CookieSpec create(HttpContext context);
}
