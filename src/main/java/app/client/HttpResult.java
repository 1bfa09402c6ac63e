/*
 * Holds the outcome of one request: status code, message, converted data and headers. statusCode
 * starts at -1, so a result never filled from a response is not a success.
 */
package app.client;

import org.apache.http.Header;

public class HttpResult {

    protected int statusCode;
    protected String error;
    protected String message;
    protected Object data;
    protected Header[] headers;

    public HttpResult() {
        statusCode = -1;
    }

    public boolean isSuccess() {
        // Only exactly 200 counts, so 201 or 204 give false and ResponseHandler skips conversion
        // for them.
        return statusCode == 200;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Varargs, so a null array or a zero-length array can be stored.
     */
    public void setHeaders(Header... headers) {
        this.headers = headers;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setStatusCode(int code) {
        statusCode = code;
    }
}
