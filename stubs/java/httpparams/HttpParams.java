/*
 * Stand-in for Apache HttpCore's org.apache.http.params.HttpParams under another package name the
 * project imports; one type with params.HttpParams, plus the setter HttpConnectionParams needs.
 */
package httpparams;

public interface HttpParams extends params.HttpParams {

    void setParameter(String name, Object value);
}
