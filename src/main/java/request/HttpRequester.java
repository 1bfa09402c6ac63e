/*
 * Turns each call into an HttpRequest and runs it on its own NetworkAsyncTask. The task is
 * registered in this requester's TaskRegistry when it starts and unregistered when it finishes.
 */
package request;

import android.content.Context;

import app.http.HttpRequest;

import network.task.NetworkAsyncTask;
import network.task.TaskListener;
import network.task.TaskRegistry;

/**
 * Sends the app's own requests, each on a NetworkAsyncTask, and reports to the listener on the
 * main thread: onResult(request, HttpResult) where request.getTag() is the id, getName() the HTTP
 * method and getUrl() the URL. A failed request comes back with a null result.
 */
public class HttpRequester {

    private final Context context;
    private final TaskRegistry registry = new TaskRegistry();
    /**
     * Read when a request is sent, so setListener must come before request or post; a task that
     * has already started keeps the listener it was given.
     */
    private TaskListener listener;

    public HttpRequester(Context context) {
        this.context = context;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /** GET of url. */
    public void request(String id, String url) {
        send(id, "GET", url, null);
    }

    /** POST to url of param, a JSON object whose top-level keys go out as form fields. */
    public void post(String id, String url, String param) {
        send(id, "POST", url, param);
    }

    private void send(String id, String method, String url, String bodyJson) {
        HttpRequest request = new HttpRequest();
        request.setTag(id);
        // The method string is stored as both the name and the method, which is why a listener can
        // read the HTTP method from getName().
        request.setName(method);
        request.setMethod(method);
        request.setUrl(url);
        request.setBodyJson(bodyJson);
        // An anonymous subclass, so the start and finish hooks can reach this requester's
        // registry.
        new NetworkAsyncTask(context, request, listener) {
            @Override
            public void onTaskStarted() {
                // Registered against this requester when the task starts, and removed in
                // onTaskFinished.
                registry.register(HttpRequester.this, this);
            }

            @Override
            public void onTaskFinished() {
                registry.unregister(this);
            }
        }.execute();
    }
}
