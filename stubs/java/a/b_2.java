/*
 * Stand-in for Apache HttpCore's org.apache.http.ConnectionReuseStrategy under the renamed form
 * the project imports (a = keepAlive).
 */
package a;

import h0.f_2;

public interface b_2 {

    boolean a(HttpResponse response, f_2 context);
}
