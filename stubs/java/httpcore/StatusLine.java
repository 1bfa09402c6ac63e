/*
 * Stand-in for Apache HttpCore's org.apache.http.StatusLine under the package name the project
 * imports.
 */
package httpcore;

public interface StatusLine {

    int getStatusCode();
}
