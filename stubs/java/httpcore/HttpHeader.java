/*
 * Stand-in for Apache HttpCore's org.apache.http.Header under the package name the project imports.
 */
package httpcore;

public interface HttpHeader {

    String getName();

    String getValue();
}
