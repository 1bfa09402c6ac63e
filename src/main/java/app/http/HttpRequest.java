/*
 * Adds naming and tagging to the RequestParams settings so that the task and its listener can tell
 * requests apart. name and tag are plain settable values; interceptorChain and syncRequest have
 * only getters here, so they stay null and false unless a subclass or code in this package assigns
 * them.
 */
package app.http;

import app.interceptor.InterceptorChain;
import app.request.RequestParams;

/**
 * The descriptor of one request that NetworkAsyncTask runs and hands back to its
 * TaskListener: the RequestParams, plus a name and a tag (the caller's request id).
 */
public class HttpRequest extends RequestParams {

    protected String name;
    protected Object tag;
    protected InterceptorChain interceptorChain;
    protected boolean syncRequest;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** May be null: then nothing is added to it. */
    public InterceptorChain getInterceptorChain() {
        return interceptorChain;
    }

    public boolean isSyncRequest() {
        return syncRequest;
    }
}
