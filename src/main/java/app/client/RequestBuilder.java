/*
 * Holds the request settings copied from RequestParams in plain fields, then builds one
 * HttpRequestBase that HttpClient.execute sends and later releases. headers and queryParams are
 * raw HashMaps whose values are cast to NameValuePair, so any other value type throws
 * ClassCastException in build. bodyJson is read as a JSON object string.
 */
package app.client;

import android.graphics.Bitmap;
import android.net.Uri;

import app.helper.JsonUtils;
import app.helper.Logger;
import app.request.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Turns RequestParams into an HttpPost request for POST or an HttpGet request, with the query
 * parameters in its URL, otherwise. Call setParams, loadParams and build in that order, then
 * release.
 */
public class RequestBuilder {

    /**
     * Read once at class load; all header and body logging below depends on it.
     */
    private static final boolean debugLogging = Logger.isVerbose();

    /**
     * Only a builder whose loadParams returns early keeps this default; loadParams otherwise
     * replaces it, and a null from the params yields GET.
     */
    protected String httpMethod = "POST";
    protected String url;
    protected HashMap headers;
    protected HashMap queryParams;
    protected String userAgent;
    protected Bitmap bitmap;
    protected String contentType;
    protected String bodyJson;
    protected RequestParams requestParams;

    /**
     * Null before build and after release; applyHeaders and applyBody return early while it is
     * null.
     */
    private HttpRequestBase httpRequest;

    /**
     * Each NameValuePair value is applied with setHeader, which replaces an earlier header of the
     * same name, so the last one wins. Null entries are skipped and the map keys are ignored.
     */
    private void applyHeaders() {
        if (httpRequest == null) { return; }

        StringBuilder stringBuilder = new StringBuilder();

        if (headers != null) {
            List<NameValuePair> headerList = new ArrayList<>(headers.values());
            int total = headerList.size();

            String name;
            String value;
            NameValuePair header;
            if (total > 0) {
                for (int i = 0; i < total; i++) {
                    header = headerList.get(i);
                    if (header != null) {
                        name = header.getName();
                        value = header.getValue();
                        httpRequest.setHeader(name, value);
                        // The log text is built only in verbose mode, so header values are not
                        // copied otherwise.
                        if (debugLogging) {
                            stringBuilder.append(name);
                            stringBuilder.append("=");
                            stringBuilder.append(value);
                            stringBuilder.append(" ");
                        }
                    }
                }
            }
        }
        if (debugLogging) {
            Logger.logInfoObjects("HttpBaseRequest", "Headers = ", stringBuilder.toString());
        }
    }

    /**
     * Only HttpPost requests get a body. Each top-level key of bodyJson becomes one
     * BasicNameValuePair, so {"a":1,"b":"x"} gives two pairs, a and b.
     */
    private void applyBody() {
        if (httpRequest == null) { return; }

        if (httpRequest instanceof HttpPost) {
            if (debugLogging) {
                Logger.logInfoObjects("HttpBaseRequest", "mBodyJson = ", bodyJson);
            }
            if (bodyJson != null) {
                // Keyed by JSON key, so each key gives exactly one pair. Values come through
                // JsonUtils.getString, which turns a number such as 1 into the text form sent.
                HashMap bodies = new HashMap();
                String key;
                String value;
                JSONObject jsonObj = JsonUtils.parse(bodyJson);
                for (Iterator iter = jsonObj.keys(); iter.hasNext();) {
                    key = (String) iter.next();
                    value = JsonUtils.getString(jsonObj, key);
                    bodies.put(key, new BasicNameValuePair(key, value));
                }
                // Order follows HashMap iteration, not the order of keys in the JSON text.
                List<NameValuePair> bodyList = new ArrayList<>(bodies.values());
                StringBuilder stringBuilder = new StringBuilder();

                String name;
                String value_s;
                NameValuePair header;
                int total = bodyList.size();
                if (total > 0) {
                    for (int i = 0; i < total; i++) {
                        header = bodyList.get(i);
                        if (header != null) {
                            name = header.getName();
                            value_s = header.getValue();
                            if (debugLogging) {
                                stringBuilder.append(name);
                                stringBuilder.append("=");
                                stringBuilder.append(value_s);
                                stringBuilder.append(" ");
                            }
                        }
                    }
                }
                if (debugLogging) {
                    Logger.logInfoObjects("HttpBaseRequest", "Bodys = ", stringBuilder.toString());
                }

                // Form-encodes the pairs as UTF-8; the pairs a=1 and b=x become a=1&b=x, in list
                // order.
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(bodyList, Consts.UTF_8);
                HttpPost post = (HttpPost) httpRequest;
                post.setEntity(entity);
            }
        }
    }

    /**
     * Must follow loadParams, since it uses the loaded url and method; it replaces any request
     * built earlier without releasing it.
     */
    public void build() {
        String urlStr = getUrl();

        if (debugLogging) Logger.logDebugObjects("HttpBaseRequest", "requestUrl = ", urlStr);

        // Case-sensitive: "post" or a null method builds an HttpGet request.
        if ("POST".equals(httpMethod)) {
            httpRequest = new HttpPost(urlStr);
        } else {
            // The query parameters' values are NameValuePairs, as the headers' are; the map's keys
            // are ignored.
            if (queryParams != null) {
                // Uri.Builder keeps any existing query and encodes each added pair; a url ending
                // in ?x=1 with the pair y=2 ends in ?x=1&y=2.
                Uri.Builder query = Uri.parse(urlStr).buildUpon();
                for (Object param : queryParams.values()) {
                    query.appendQueryParameter(((NameValuePair) param).getName(),
                            ((NameValuePair) param).getValue());
                }
                urlStr = query.build().toString();
            }
            httpRequest = new HttpGet(urlStr);
        }

        // Headers go on GET and POST alike; applyBody then acts only on HttpPost.
        applyHeaders();
        applyBody();
    }

    /**
     * releaseConnection returns the connection to its manager; nulling the field makes a second
     * call a no-op.
     */
    public void release() {
        if (httpRequest != null) {
            httpRequest.releaseConnection();
            httpRequest = null;
        }
    }

    public void loadParams() {
        // With no params, the fields keep their current values; for a new builder that is POST and
        // a null url.
        if (requestParams == null) { return; }

        httpMethod = requestParams.getMethod();
        url = requestParams.getUrl();
        headers = requestParams.getHeaders();
        queryParams = requestParams.getQueryParams();
        userAgent = requestParams.getUserAgent();
        bitmap = requestParams.getBitmap();
        contentType = requestParams.getContentType();
        bodyJson = requestParams.getBodyJson();
    }

    public HttpRequestBase getHttpRequest() {
        return httpRequest;
    }

    public String getUrl() {
        return url;
    }

    public void setParams(RequestParams requestParams) {
        this.requestParams = requestParams;
    }
}
