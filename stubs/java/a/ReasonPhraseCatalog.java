/*
 * Stand-in for Apache HttpCore's org.apache.http.ReasonPhraseCatalog under the package name the
 * project imports. No member is called.
 */
package a;

public interface ReasonPhraseCatalog {
}
