/*
 * Stand-in for Apache HttpCore's org.apache.http.StatusLine under the renamed form the project
 * imports (a = getStatusCode).
 */
package a;

public interface StatusLine {

    int a();
}
