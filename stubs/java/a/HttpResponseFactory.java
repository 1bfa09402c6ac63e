/*
 * Stand-in for Apache HttpCore's org.apache.http.HttpResponseFactory under the package name the
 * project imports (a = newHttpResponse).
 */
package a;

import h0.f_2;

public interface HttpResponseFactory {

    HttpResponse a(StatusLine statusline, f_2 context);
}
