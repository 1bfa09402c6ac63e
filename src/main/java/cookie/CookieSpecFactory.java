package cookie;

import cookie.api.CookieSpec;
import cookie.api.CookieSpecParamsProvider;
import cookie.api.CookieSpecProvider;

import java.util.Collection;

import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Creates {@link BrowserCompatSpec} instances.
 */
public class CookieSpecFactory
implements CookieSpecProvider, CookieSpecParamsProvider {

    /**
     * Default constructor.*/
	public CookieSpecFactory() {
		// Every spec created gets null date patterns and single-header off.
		this(null, false);
    }

    /** 
     * Constructor using parameters.
     * @param datepatterns: array of String containing patterns to parse date cookie attribute, may be null.
     * @param obsoleteDraft: single cookie header flag passed to the created spec */
    public CookieSpecFactory(final String[] datepatterns, final boolean obsoleteDraft) {
    	super();
        this.datepatterns = datepatterns;
        this.obsoleteDraft = obsoleteDraft;
    }

    private final String[] datepatterns;
    private final boolean obsoleteDraft;

    @Override
    public CookieSpec create(final HttpContext context) {
        // The context is not consulted. Each call returns a new spec from the constructor
        // settings.
        return new BrowserCompatSpec(this.datepatterns, this.obsoleteDraft);
    }

    @Override
    public CookieSpec createWithParams(final HttpParams params) {
    	// Null params give a default spec and ignore the constructor settings.
    	if(null == params){
    		return new BrowserCompatSpec();
    	}
        String[] patterns = null;
        @SuppressWarnings("unchecked")
		final Collection<String> param = (Collection<String>) params.getParameter("http.protocol.cookie-datepatterns");
        if (null != param) {
            patterns = new String[param.size()];
            patterns = param.toArray(patterns);
        }
        // The single-header flag defaults to false when the parameter is missing.
        final boolean singleHeader = params.getBooleanParameter("http.protocol.single-cookie-header", false);
        return new BrowserCompatSpec(patterns, singleHeader);
    }

}
