package app.client;

import a.y_2;

import android.graphics.Bitmap;
import android.net.Uri;

import app.helper.JsonUtils;
import app.helper.Logger;
import app.request.RequestParams;

import e0.l_2;

import f.f_2;

import g.g_2;
import g.i_2;
import g.j_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Turns RequestParams into an i_2 request for POST or a g_2 request, with the query parameters in
 * its URL, otherwise. Call setParams, loadParams and build in that order, then release.
 */
public class RequestBuilder {

    private static final boolean debugLogging = Logger.isVerbose();

    protected String httpMethod = "POST";
    protected String url;
    protected HashMap headers;
    protected HashMap queryParams;
    protected String userAgent;
    protected Bitmap bitmap;
    protected String contentType;
    protected String bodyJson;
    protected RequestParams requestParams;

    private j_2 httpRequest;

    /**
     * Uses only the map's values, in its iteration order; map keys are ignored and null entries
     * skipped.
     */
    private void applyHeaders() {
        if (httpRequest == null) { return; }

        StringBuilder stringBuilder = new StringBuilder();

        if (headers != null) {
            List<y_2> headerList = new ArrayList<>(headers.values());
            int total = headerList.size();

            String name;
            String value;
            y_2 header;
            if (total > 0) {
                for (int i = 0; i < total; i++) {
                    header = headerList.get(i);
                    if (header != null) {
                        name = header.getName();
                        value = header.getValue();
                        httpRequest.setHeader(name, value);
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
        // The header text is only collected when debugLogging is set.
        if (debugLogging) {
            Logger.logInfoObjects("HttpBaseRequest", "Headers = ", stringBuilder.toString());
        }
    }

    /**
     * Only i_2 requests get a body. Each top-level key of bodyJson becomes one l_2 pair, so
     * {"a":1,"b":"x"} gives two pairs, a and b.
     */
    private void applyBody() {
        if (httpRequest == null) { return; }

        if (httpRequest instanceof i_2) {
            if (debugLogging) {
                Logger.logInfoObjects("HttpBaseRequest", "mBodyJson = ", bodyJson);
            }
            // A null bodyJson leaves the request without an entity.
            if (bodyJson != null) {
                // Keyed by name, so each JSON key gives exactly one pair. The pair order follows
                // HashMap iteration, not the JSON text.
                HashMap bodies = new HashMap();
                String key;
                String value;
                JSONObject jsonObj = JsonUtils.parse(bodyJson);
                for (Iterator iter = jsonObj.keys(); iter.hasNext();) {
                    key = (String) iter.next();
                    value = JsonUtils.getString(jsonObj, key);
                    bodies.put(key, new l_2(key, value));
                }
                List<y_2> bodyList = new ArrayList<>(bodies.values());
                StringBuilder stringBuilder = new StringBuilder();

                String name;
                String value_s;
                y_2 header;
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

                f_2 entity = new f_2(bodyList, a.c_2.a);
                i_2 post = (i_2) httpRequest;
                post.a(entity);
            }
        }
    }

    /**
     * Replaces any earlier httpRequest without releasing it. Headers are applied before the body.
     */
    public void build() {
        String urlStr = getUrl();

        if (debugLogging) Logger.logDebugObjects("HttpBaseRequest", "requestUrl = ", urlStr);

        // Case-sensitive: "post" or a null method builds a g_2 request.
        if ("POST".equals(httpMethod)) {
            httpRequest = new i_2(urlStr);
        } else {
            // The query parameters' values are a.y_2 pairs, as the headers' are; the map's keys
            // are ignored.
            if (queryParams != null) {
                Uri.Builder query = Uri.parse(urlStr).buildUpon();
                for (Object param : queryParams.values()) {
                    query.appendQueryParameter(((y_2) param).getName(), ((y_2) param).getValue());
                }
                urlStr = query.build().toString();
            }
            httpRequest = new g_2(urlStr);
        }

        applyHeaders();
        applyBody();
    }

    /**
     * A second call finds null and does nothing.
     */
    public void release() {
        if (httpRequest != null) {
            httpRequest.m();
            httpRequest = null;
        }
    }

    /**
     * With null params, keeps the earlier values. Otherwise it overwrites every field, including
     * with nulls.
     */
    public void loadParams() {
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

    public j_2 getHttpRequest() {
        return httpRequest;
    }

    public String getUrl() {
        return url;
    }

    public void setParams(RequestParams requestParams) {
        this.requestParams = requestParams;
    }
}
