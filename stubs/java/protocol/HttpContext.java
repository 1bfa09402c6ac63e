/*
 * Stand-in for Apache HttpCore's org.apache.http.protocol.HttpContext under the package name the
 * project imports. No member is called.
 */
package protocol;

public interface HttpContext {
}
