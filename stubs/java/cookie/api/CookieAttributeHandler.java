/*
 * Stand-in for Apache HttpClient's org.apache.http.cookie.CookieAttributeHandler under the package
 * name the project imports.
 */
package cookie.api;

public interface CookieAttributeHandler {

    void parse(SetCookie cookie, String value);

    void validate(Cookie cookie, CookieOrigin origin) throws MalformedCookieException;

    boolean match(Cookie cookie, CookieOrigin origin);
}
