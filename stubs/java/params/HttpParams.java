/*
 * Stand-in for Apache HttpCore's org.apache.http.params.HttpParams under the package name the
 * project imports: only the members this project calls.
 */
package params;

public interface HttpParams {

    Object getParameter(String name);

    boolean getBooleanParameter(String name, boolean defaultValue);
}
