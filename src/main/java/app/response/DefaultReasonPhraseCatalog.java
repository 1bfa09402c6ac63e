package app.response;

import a.ReasonPhraseCatalog;

/**
 * The catalog DefaultResponseFactory uses by default; nothing asks it for a phrase.
 */
public class DefaultReasonPhraseCatalog implements ReasonPhraseCatalog {

    public static final DefaultReasonPhraseCatalog INSTANCE = new DefaultReasonPhraseCatalog();
}
