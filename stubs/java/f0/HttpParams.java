/*
 * Stand-in for Apache HttpCore's org.apache.http.params.HttpParams under another package name the
 * project imports; one type with params.HttpParams.
 */
package f0;

public interface HttpParams extends params.HttpParams {
}
