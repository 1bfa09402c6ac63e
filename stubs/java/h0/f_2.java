/*
 * Stand-in for Apache HttpCore's org.apache.http.protocol.HttpContext under the renamed form the
 * project imports; one type with protocol.HttpContext.
 */
package h0;

public interface f_2 extends protocol.HttpContext {
}
