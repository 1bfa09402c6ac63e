/*
 * Stand-in for Apache HttpClient's org.apache.http.cookie.CookieSpec under the package name the
 * project imports. No member is called. The library's interface would have the project's
 * BrowserCompatSpec parse, validate, match and format cookies and give their version, which it
 * doesn't do; so this type, and the two providers that hand it out, stay stand-ins.
 */
package cookie.api;

public interface CookieSpec {
}
