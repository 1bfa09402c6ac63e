/*
 * A plain holder of request settings with no logic: each getter returns its field as stored. Only
 * method, url and bodyJson have setters, so the other fields are filled by subclasses such as
 * HttpRequest or by code in this package. Nothing has a default, so an unset field reads as null.
 */
package app.request;

import android.graphics.Bitmap;

import app.converter.ResponseConverter;
import app.converter.ResultType;

import java.util.HashMap;

/**
 * What one request sends, read by RequestBuilder, and how its answer is converted, read by
 * ResponseHandler. A method other than "POST" sends a GET; the headers map's values are
 * NameValuePairs; the body JSON's top-level keys become a POST's form fields.
 */
public class RequestParams {

    protected String method;
    protected String url;
    protected HashMap headers;
    protected HashMap queryParams;
    protected String userAgent;
    protected Bitmap bitmap;
    protected String contentType;
    protected String bodyJson;
    protected ResponseConverter converter;
    /**
     * The type sits in a holder that has its own setter, so it can be changed after the request is
     * built.
     */
    protected ResultType resultType;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the map itself, not a copy, so a caller that changes it changes what this request
     * sends.
     */
    public HashMap getHeaders() {
        return headers;
    }

    public HashMap getQueryParams() {
        return queryParams;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getContentType() {
        return contentType;
    }

    public String getBodyJson() {
        return bodyJson;
    }

    /**
     * Stored as raw text; it is parsed where it is read, not here.
     */
    public void setBodyJson(String bodyJson) {
        this.bodyJson = bodyJson;
    }

    public ResponseConverter getConverter() {
        return converter;
    }

    public ResultType getResultType() {
        return resultType;
    }
}
