/*
 * Stand-in for Apache HttpClient's org.apache.http.cookie.Cookie under the package name the project
 * imports. No member is called.
 */
package cookie.api;

public interface Cookie {
}
