/*
 * Stand-in for Apache HttpClient's org.apache.http.cookie.CookieSpecFactory (a spec made from
 * HttpParams) under the name the project imports.
 */
package cookie.api;

import params.HttpParams;

public interface CookieSpecParamsProvider {

    CookieSpec createWithParams(HttpParams params);
}
