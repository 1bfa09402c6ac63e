/*
 * Base for HTTP requests run on their own thread. start() spawns a thread that calls run(). run()
 * builds a GET or POST with the Apache client, sends it, and hands the response or the exception
 * to the subclass's onResponse. A task with a non-null tag keeps its client between runs, while an
 * untagged one shuts it down after every run. statusCode is -1 before any run, 0 while a run is in
 * progress, and then the HTTP status.
 */
package http;

import android.content.Context;

import app.helper.Logger;

import httpimpl.DefaultHttpClient;

import java.io.Closeable;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

// HTTP 请求封装
public abstract class HttpTask implements Runnable {

    private static final boolean DEBUG = Logger.isVerbose();

    public Object tag = null;

    public String method = "GET";

    /**
     * Built lazily in run(); once cancel or shutdownClient sets it to null, the next run builds a
     * new one.
     */
    HttpClient client=null;

    HttpRequestBase request=null;

    // request params
    public String url = "";

    public int statusCode=-1;

    protected List headers=null;

    protected HttpEntity entity=null;

    public boolean executing = false;

    public Context context = null;

    public boolean cancelled = false;

    public void abort() {
        if(request!=null) {
            request.abort();
        }
    }

    /**
     * Does nothing while statusCode is still -1, so a cancel before run() starts leaves cancelled
     * false and the task runs normally. Afterwards it aborts, shuts the client down and sets
     * cancelled, which makes a later run() return at once.
     */
    public void cancel() {
        if(this.statusCode == -1) {
            return;
        }

        try {
            abort();
            shutdownClient();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when shutdownClient kept the client because the task is tagged.
        client = null;
        executing = false;
        cancelled = true;
    }

    protected abstract void onResponse(HttpResponse response, Exception exception);

    public void closeStream(Closeable is) {
        if(is != null) {
            try {
                is.close();
            } catch (IOException e) {
                // quiet
                if(DEBUG) Logger.logDebugTagged("HttpTaskRequest","closeStream: "+is);
            }
        }
    }

    public void start() {
        new Thread(this).start();
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Hooks for subclasses: run() calls them only while the matching field is null and stores
     * their result in that field.
     */
    protected HttpEntity getEntity() {
        return entity;
    }

    protected List getHeaders() {
        return headers;
    }

    public void shutdownClient() {
        // a tagged task keeps its client
        if(getTag() != null) {
            return;
        }

        // A client whose connection manager is shut down cannot send again, so it is dropped and
        // the next run builds a fresh one.
        if(client!=null) {
            client.getConnectionManager().shutdown();
            client = null;
        }
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void run() {
        if(cancelled) {
            return;
        }

        // From here on cancel() can act; statusCode stays 0 if execute throws.
        statusCode = 0;
        HttpResponse response=null;

        try {
            // A tagged task reuses the client of its earlier run. A new one gets 20000 ms
            // connection and socket timeouts.
            if(client==null) {
                client = new DefaultHttpClient();
                HttpParams params = client.getParams();
                HttpConnectionParams.setConnectionTimeout(params, 20000);
                HttpConnectionParams.setSoTimeout(params, 20000);
            }

            final String url = getUrl();

            // Only the exact string POST selects a POST; any other value, lowercase post included,
            // sends a GET.
            if(this.method.equals("POST")) {
                request = new HttpPost(url);
            } else {
                request = new HttpGet(url);
            }

            if(headers==null) {
                headers = getHeaders();
            }

            if(headers!=null) {
                for (int i = 0; i < headers.size(); i++) {
                    Header header = (Header) headers.get(i);
                    request.setHeader(header.getName(), header.getValue());
                }
            }

            // A body is attached only to POST requests.
            if(request instanceof HttpPost) {
                if(entity==null) {
                    entity = getEntity();
                }
                if(entity!=null) {
                    ((HttpPost)request).setEntity(entity);
                }
            }

            if(DEBUG) Logger.logDebugTagged("HttpTaskRequest","req url: "+url);

            long startTimeMillis = System.currentTimeMillis();
            response = client.execute(request);
            statusCode = response.getStatusLine().getStatusCode();
            long now = System.currentTimeMillis();

            // onResponse runs inside the try, so an exception thrown by the subclass is caught
            // below and passed to onResponse a second time.
            onResponse(response,null);
        } catch (IllegalStateException e) {
            onResponse(response,e);
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            onResponse(response,e);
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            onResponse(response,e);
            e.printStackTrace();
        } catch(Exception e) {
            // Only this catch-all also cancels the task, which sets cancelled so a later run()
            // returns immediately.
            onResponse(response,e);
            e.printStackTrace();
            cancel();
        } finally {
            // Runs after every outcome, so an untagged task releases its client whether or not the
            // request succeeded.
            shutdownClient();
        }

    }
}
