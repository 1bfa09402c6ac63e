/*
 * Implements HttpResponseFactory. Each BasicHttpResponse it creates keeps the catalog and locale,
 * so later reason lookups on that response use the same ones. DEFAULT is a shared instance with
 * the English catalog.
 */
package app.response;

import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.ProtocolVersion;
import org.apache.http.ReasonPhraseCatalog;
import org.apache.http.StatusLine;
import org.apache.http.impl.EnglishReasonPhraseCatalog;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.Args;

/**
 * Builds a BasicHttpResponse from a status line, this factory's reason phrase catalog and a locale.
 */
public class DefaultResponseFactory implements HttpResponseFactory {

    /**
     * Shared instance built with EnglishReasonPhraseCatalog through the no-argument constructor.
     */
    public static final DefaultResponseFactory DEFAULT = new DefaultResponseFactory();

    protected final ReasonPhraseCatalog reasonPhrases;

    public DefaultResponseFactory(final ReasonPhraseCatalog catalog) {
        super();
        // Args.notNull throws IllegalArgumentException for a null catalog, so reasonPhrases is
        // never null.
        this.reasonPhrases = Args.notNull(catalog, "Reason phrase catalog");
    }

    public DefaultResponseFactory() {
        this(EnglishReasonPhraseCatalog.INSTANCE);
    }

    /**
     * The status line gets the catalog's reason phrase for the code.
     */
    @Override
    public HttpResponse newHttpResponse(final ProtocolVersion ver, final int status,
            final HttpContext context) {
        // A null version throws before any lookup; with the English catalog, status 404 gets the
        // reason "Not Found".
        Args.notNull(ver, "HTTP version");
        final Locale loc = getLocale(context);
        final String reason = this.reasonPhrases.getReason(status, loc);
        final StatusLine statusline = new BasicStatusLine(ver, status, reason);
        return new BasicHttpResponse(statusline, this.reasonPhrases, loc);
    }

    /**
     * The given status line is kept as it is, including its own reason phrase; only the catalog
     * and locale are attached.
     */
    @Override
    public HttpResponse newHttpResponse(final StatusLine statusline, final HttpContext context) {
        Args.notNull(statusline, "Status line");
        return new BasicHttpResponse(statusline, this.reasonPhrases, getLocale(context));
    }

    protected Locale getLocale(final HttpContext context) {
        // The context is ignored, so every response uses the JVM default locale unless a subclass
        // overrides this.
        return Locale.getDefault();
    }
}
