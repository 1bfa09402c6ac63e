/*
 * Stand-in for Apache HttpCore's org.apache.http.message.BasicHttpResponse under the renamed form
 * the project imports: a response made from a status line, with no entity and no headers.
 */
package e0;

import a.HttpResponse;
import a.ReasonPhraseCatalog;
import a.StatusLine;
import a.e_2;

import httpcore.HttpEntity;

import java.util.Locale;

public class h_2 implements HttpResponse {

    private final StatusLine statusline;

    public h_2(StatusLine statusline, ReasonPhraseCatalog catalog, Locale locale) {
        this.statusline = statusline;
    }

    @Override
    public HttpEntity getEntity() {
        return null;
    }

    @Override
    public StatusLine h() {
        return statusline;
    }

    @Override
    public e_2[] getAllHeaders() {
        return new e_2[0];
    }
}
