package app.response;

import a.HttpResponse;
import a.HttpResponseFactory;
import a.ReasonPhraseCatalog;
import a.StatusLine;

import e0.h_2;

import h0.f_2;

import i0.a_2;

import java.util.Locale;

/**
 * Builds h_2 responses from a status line, this factory's reason phrase catalog and a locale.
 */
public class DefaultResponseFactory implements HttpResponseFactory {

    public static final DefaultResponseFactory DEFAULT = new DefaultResponseFactory();

    protected final ReasonPhraseCatalog reasonPhrases;

    public DefaultResponseFactory(final ReasonPhraseCatalog catalog) {
        super();
        this.reasonPhrases = a_2.h(catalog, "Reason phrase catalog");
    }

    public DefaultResponseFactory() {
        this(DefaultReasonPhraseCatalog.INSTANCE);
    }

    @Override
    public HttpResponse a(final StatusLine statusline, final f_2 context) {
        a_2.h(statusline, "Status line");
        return new h_2(statusline, this.reasonPhrases, getLocale(context));
    }

    /**
     * Always returns the JVM default locale and ignores the context; a subclass can override this.
     */
    protected Locale getLocale(final f_2 context) {
        return Locale.getDefault();
    }
}
