/*
 * Runs one HTTP request per execute call. It picks a client, has RequestBuilder turn the
 * RequestParams into an Apache request, and sends it. ResponseHandler then reads the status and
 * converts the body into the HttpResult that getResponse returns. When closeAfterRequest is true,
 * each execute makes a client of its own and closes it afterwards; when false, it reuses one
 * process-wide client, created lazily under clientLock. Call setParams before execute; reset gives
 * a fresh builder and handler and clears the cancelled flag so the object can run again.
 */
package app.client;

import app.helper.Logger;
import app.request.RequestParams;

import java.io.Closeable;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;

import x.r_2;

public class HttpClient {

    /**
     * Read once when the class loads, so changing the logger's verbosity later has no effect here.
     */
    private static final boolean debugLogging = Logger.isVerbose();
    /**
     * Guards the lazy creation of sharedClient so concurrent first calls build it once.
     */
    private static final Object clientLock = new Object();
    /**
     * Created on first use by getSharedClient and kept for the life of the process; closeClient
     * leaves it open.
     */
    private static org.apache.http.client.HttpClient sharedClient;

    /**
     * Null until execute picks one; closeClient sets it back to null only for an owned client.
     */
    protected org.apache.http.client.HttpClient client;
    protected RequestBuilder request;
    protected ResponseHandler response;
    protected RequestParams requestParams;

    /**
     * True means each execute builds a client with createClient and closes it in closeClient;
     * false means the shared client is used and kept.
     */
    protected boolean closeAfterRequest = true;
    /**
     * An AtomicBoolean, so a cancel made from another thread is seen by execute's check at its
     * start.
     */
    protected final AtomicBoolean cancelled = new AtomicBoolean();

    public HttpClient() {
        request = new RequestBuilder();
        response = new ResponseHandler();
    }

    /**
     * Synchronized on clientLock, so two first calls cannot each build a client. The connect,
     * pool-lease and socket timeouts are each 120 * 1000 = 120000 ms.
     */
    public static org.apache.http.client.HttpClient getSharedClient() {
        synchronized (clientLock) {
            if (sharedClient == null) {
                RequestConfig requestConfig = RequestConfig.custom()
                        .setConnectTimeout(120 * 1000)
                        .setConnectionRequestTimeout(120 * 1000)
                        .setSocketTimeout(120 * 1000)
                        .build();
                sharedClient = r_2
                        .a()
                        .e()
                        .f()
                        .g()
                        .h()
                        .i()
                        .j()
                        .k(requestConfig)
                        .a();
            }
            return sharedClient;
        }
    }

    /**
     * Builds a new client on every call with the same 120000 ms timeouts. If building the SSL
     * context or the r.d_2 object throws, the exception is printed and the chain is built without
     * the l(...) step.
     */
    public org.apache.http.client.HttpClient createClient() {
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(120 * 1000)
                .setConnectionRequestTimeout(120 * 1000)
                .setSocketTimeout(120 * 1000)
                .build();

        r.d_2 sslSocketFactory = null;
        try {
            SSLContextBuilder sslBuilder = new SSLContextBuilder();
            sslSocketFactory = new r.d_2(sslBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sslSocketFactory == null) {
            return r_2
                    .a()
                    .e()
                    .f()
                    .g()
                    .h()
                    .i()
                    .j()
                    .k(requestConfig)
                    .a();
        }

        // Logged only in verbose mode, and only when the SSL object was made.
        if (debugLogging) {
            Logger.logInfo("HttpCustomClient", "SSL");
        }
        return r_2
                .a()
                .e()
                .f()
                .g()
                .h()
                .i()
                .j()
                .k(requestConfig)
                .l(sslSocketFactory)
                .a();
    }

    /**
     * Does nothing for a null client or when closeAfterRequest is false. A CloseableHttpClient is
     * closed through Closeable; any other client has its connection manager shut down.
     */
    public void closeClient() {
        if (client != null) {
            try {
                if (closeAfterRequest) {
                    if (client instanceof CloseableHttpClient) {
                        ((Closeable) client).close();
                    } else {
                        client.getConnectionManager().shutdown();
                    }
                    // Clearing the field makes the next execute build a fresh client instead of
                    // using a closed one.
                    client = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void execute() {
        // A cancelled call returns before touching the handler, so getResponse still reports
        // whatever the handler held; for a fresh handler that is statusCode -1.
        if (cancelled.get()) {
            return;
        }
        if (closeAfterRequest) {
            if (client == null) {
                client = createClient();
            }
        } else {
            if (client == null) {
                client = getSharedClient();
            }
        }

        // reset or the constructor normally supplies these; the null checks cover a subclass that
        // cleared them.
        if (request == null) {
            request = new RequestBuilder();
        }
        if (response == null) {
            response = new ResponseHandler();
        }

        // Params must be set and loaded before build, since build reads the method, url, headers
        // and body from the loaded fields.
        request.setParams(requestParams);
        request.loadParams();
        response.setParams(requestParams);
        response.loadParams();
        request.build();
        // Marks the call as attempted: if sending throws, the result keeps 0, which isSuccess
        // reports as a failure rather than the initial -1.
        response.setStatusCode(0);

        HttpResponse httpResponse;
        try {
            httpResponse = client.execute(request.getHttpRequest());
            
            response.setResponse(httpResponse);
            response.parseResponse();
            // setError ignores null, so any message parseResponse set for a conversion failure is
            // kept.
            response.setError(null);

            // Drains whatever body the converter left unread so the connection can be reused.
            EntityUtils.consume(httpResponse.getEntity());

        } catch (IllegalStateException e) {
            e.printStackTrace();
            response.setError(e);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            response.setError(e);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            response.setError(e);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            response.setError(e);
        } catch (Exception e) {
            e.printStackTrace();
            response.setError(e);
        } finally {
            // Runs after success or failure: the request returns its connection, the response is
            // closed, then the client is closed if it is owned.
            request.release();
            response.closeResponse();
            closeClient();
        }
    }

    public HttpResult getResponse() {
        // Reads the current handler's result, so after reset an earlier result is no longer
        // reachable here.
        return response.getResult();
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Replaces builder and handler rather than clearing them, which also drops the previous
     * HttpResult. The params and client are kept.
     */
    public void reset() {
        request = new RequestBuilder();
        response = new ResponseHandler();
        cancelled.set(false);
    }

    public void setParams(RequestParams requestParams) {
        // Only stored; the builder and handler read it at the next execute.
        this.requestParams = requestParams;
    }

    /**
     * Sets cancelled, so execute() does nothing until reset(), and closes only an owned client; a
     * shared client stays open.
     */
    public void cancel() {
        cancelled.set(true);
        closeClient();
    }
}
