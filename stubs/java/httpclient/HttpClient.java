/*
 * Stand-in for Apache HttpClient's org.apache.http.client.HttpClient under the package name the
 * project imports: only the members this project calls.
 */
package httpclient;

import httpcore.HttpResponse;

import httpmethods.HttpRequest;

import httpparams.HttpParams;

import java.io.IOException;

public interface HttpClient {

    HttpParams getParams();

    ClientConnectionManager getConnectionManager();

    HttpResponse execute(HttpRequest request) throws IOException;
}
