/*
 * Takes the HttpResponse that HttpClient.execute gets back and records its status in an
 * HttpResult. On status 200 it converts the response into the result's data, using the converter
 * and result type from RequestParams. When none are given, these default to
 * DefaultResponseConverter and String. Failures, whether passed to setError or caught during
 * conversion, leave only the exception's simple class name as the result message. The result
 * object lives as long as the handler.
 */
package app.client;

import app.converter.DefaultResponseConverter;
import app.converter.ResponseConverter;
import app.converter.ResultType;
import app.converter.TypedResponseConverter;
import app.helper.ClassNames;
import app.request.RequestParams;

import java.io.Closeable;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;

public class ResponseHandler {

    protected HttpResponse response;
    protected RequestParams requestParams;
    protected ResponseConverter converter;
    protected ResultType parser;
    /**
     * Created with the handler, so its status starts at -1 until execute sets 0 and a status line
     * overrides it.
     */
    protected HttpResult result = new HttpResult();

    public void setError(Exception ex) {
        // A null exception leaves the message unchanged; execute relies on this when it passes
        // null after success.
        if (ex != null) {
            result.setMessage(ClassNames.simpleNameOf(ex));
        }
    }

    /**
     * Only CloseableHttpResponse responses are closed, but the reference is dropped in every case.
     */
    public void closeResponse() {
        if (response != null) {
            if (response instanceof CloseableHttpResponse) {
                try {
                    ((Closeable) response).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            response = null;
        }
    }

    public void loadParams() {
        // Without params the converter and type stay as they were, and parseResponse falls back to
        // its defaults.
        if (requestParams == null) { return; }

        converter = requestParams.getConverter();
        parser = requestParams.getResultType();
    }

    public HttpResult getResult() {
        return this.result;
    }

    public void parseResponse() {
        if (response == null) { return; }

        StatusLine statusLine = response.getStatusLine();
        // With no status line the code stays at the 0 execute set, so the check below returns
        // early.
        if (statusLine != null) {
            setStatusCode(statusLine.getStatusCode());
        }

        // Any status other than 200 returns with no data and no headers stored.
        if (!result.isSuccess()) {
            return;
        }
        if (converter == null) {
            converter = new DefaultResponseConverter();
        }
        // The default type is String.class, so a missing result type asks the converter for text.
        if (parser == null) {
            parser = new ResultType();
            parser.setType(String.class);
        }

        try {
            // A typed converter gets the whole ResultType before convert, not just the Class
            // passed below.
            if (converter instanceof TypedResponseConverter) {
                ((TypedResponseConverter) converter).setResultType(parser);
            }
            Object output = converter.convert(parser.getType(), response);
            result.setData(output);
            // Headers are stored only after a successful conversion; a conversion exception skips
            // this line.
            Header[] headers = response.getAllHeaders();
            result.setHeaders(headers);

        } catch (Exception e) {
            // A conversion failure sets the message, as every other failure does, and keeps the
            // status already read.
            e.printStackTrace();
            result.setMessage(ClassNames.simpleNameOf(e));
        }
    }

    public void setResponse(HttpResponse response) {
        this.response = response;
    }

    public void setParams(RequestParams requestParams) {
        this.requestParams = requestParams;
    }

    public void setStatusCode(int code) {
        result.setStatusCode(code);
    }
}
