/*
 * Stand-in for Apache HttpClient's org.apache.http.cookie.MalformedCookieException under the
 * package name the project imports.
 */
package cookie.api;

public class MalformedCookieException extends Exception {
}
