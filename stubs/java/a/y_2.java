/*
 * Stand-in for Apache HttpCore's org.apache.http.NameValuePair under the renamed form the project
 * imports.
 */
package a;

public interface y_2 {

    String getName();

    String getValue();
}
