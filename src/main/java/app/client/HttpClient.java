package app.client;

import a.HttpResponse;

import app.helper.Logger;
import app.request.RequestParams;

import i0.f_2;

import java.io.Closeable;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

import r.e_2;

import x.g_2;
import x.r_2;

/**
 * Runs one request per execute(). With closeAfterRequest true, each run gets its own client and
 * closes it afterwards; otherwise the shared client is reused and left open.
 */
public class HttpClient {

    private static final boolean debugLogging = Logger.isVerbose();
    private static final Object clientLock = new Object();
    private static d.HttpClient sharedClient;

    protected d.HttpClient client;
    protected RequestBuilder request;
    protected ResponseHandler response;
    protected RequestParams requestParams;

    protected boolean closeAfterRequest = true;
    protected final AtomicBoolean cancelled = new AtomicBoolean();

    public HttpClient() {
        request = new RequestBuilder();
        response = new ResponseHandler();
    }

    /**
     * Lazily builds a single shared client under clientLock, so concurrent first callers cannot
     * create two.
     */
    public static d.HttpClient getSharedClient() {
        synchronized (clientLock) {
            if (sharedClient == null) {
                // Each of the three settings gets 120 * 1000 = 120000.
                e.a_2 requestConfig = e.a_2.b()
                        .d(120 * 1000)
                        .e(120 * 1000)
                        .n(120 * 1000)
                        .a();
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

    public d.HttpClient createClient() {
        e.a_2 requestConfig = e.a_2.b()
                .d(120 * 1000)
                .e(120 * 1000)
                .n(120 * 1000)
                .a();

        // If building the SSL factory throws, the client is still built, just without
        // l(sslSocketFactory), rather than failing.
        r.d_2 sslSocketFactory = null;
        try {
            e_2 sslBuilder = new e_2();
            sslSocketFactory = new r.d_2(sslBuilder.a());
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
     * Closes only a client this object owns; the shared client, used when closeAfterRequest is
     * false, is never closed here. If close throws IOException, the field keeps its reference.
     */
    public void closeClient() {
        if (client != null) {
            try {
                if (closeAfterRequest) {
                    if (client instanceof g_2) {
                        ((Closeable) client).close();
                    } else {
                        client.e().shutdown();
                    }
                    client = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing once cancelled is set; only reset() clears it.
     */
    public void execute() {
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

        if (request == null) {
            request = new RequestBuilder();
        }
        if (response == null) {
            response = new ResponseHandler();
        }

        // Params must reach the builder and the handler before build(), which reads the loaded
        // fields.
        request.setParams(requestParams);
        request.loadParams();
        response.setParams(requestParams);
        response.loadParams();
        request.build();
        // Status 0 marks a run that got no status line, distinct from the -1 of a fresh
        // HttpResult.
        response.setStatusCode(0);

        HttpResponse httpResponse;
        try {
            httpResponse = client.b(request.getHttpRequest());
            
            response.setResponse(httpResponse);
            response.parseResponse();
            response.setError(null);

            f_2.a(httpResponse.getEntity());

        } catch (IllegalStateException e) {
            // Every failure is recorded the same way: the exception's simple class name becomes
            // the result message.
            e.printStackTrace();
            response.setError(e);
        } catch (m.e_2 e) {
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
            // Runs on success and on failure, in this order: request, response, then client.
            request.release();
            response.closeResponse();
            closeClient();
        }
    }

    public HttpResult getResponse() {
        return response.getResult();
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * New builder and handler, so the next run starts with a fresh HttpResult; also clears
     * cancelled.
     */
    public void reset() {
        request = new RequestBuilder();
        response = new ResponseHandler();
        cancelled.set(false);
    }

    public void setParams(RequestParams requestParams) {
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
