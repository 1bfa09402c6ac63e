/*
 * Stand-in for Apache HttpCore's org.apache.http.HttpResponse under the renamed form the project
 * imports (h = getStatusLine): only the members this project calls.
 */
package a;

import httpcore.HttpEntity;

public interface HttpResponse {

    HttpEntity getEntity();

    StatusLine h();

    e_2[] getAllHeaders();
}
