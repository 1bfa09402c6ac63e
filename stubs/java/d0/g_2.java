/*
 * Stand-in for Apache HttpCore's org.apache.http.io.HttpTransportMetrics under the renamed form
 * the project imports. No member is called.
 */
package d0;

public interface g_2 {
}
