/*
 * Stand-in for Apache HttpClient's org.apache.http.cookie.CookieSpecFactory (a spec made from
 * HttpParams; createWithParams = newInstance) under the name the project imports.
 */
package cookie.api;

import org.apache.http.params.HttpParams;

public interface CookieSpecParamsProvider {

    CookieSpec createWithParams(HttpParams params);
}
