/*
 * Fills a cookie attribute handler registry when it is constructed, so every instance starts with
 * the same three handlers.
 */
package cookie;

/**
 * The cookie spec that {@link CookieSpecFactory} creates, with the package's attribute handlers
 * registered: "path", "comment" and "discard" (which makes a cookie count as expired).
 */
public class BrowserCompatSpec extends CookieAttributeRegistry {

	private final String[] datePatterns;

	private final boolean singleHeader;

	public BrowserCompatSpec() {
		// The no-argument form leaves datePatterns null and singleHeader false.
		this(null, false);
	}

	public BrowserCompatSpec(final String[] datePatterns, final boolean singleHeader) {
		super();
		this.datePatterns = datePatterns;
		this.singleHeader = singleHeader;
		// Each handler is keyed by its lowercase attribute name.
		registerHandler("path", new PathCookieHandler());
		registerHandler("comment", new CommentCookieHandler());
		registerHandler("discard", new DiscardCookieHandler());
	}
}
