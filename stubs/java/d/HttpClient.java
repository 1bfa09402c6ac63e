/*
 * Stand-in for Apache HttpClient's org.apache.http.client.HttpClient under the renamed form the
 * project imports (b = execute, e = getConnectionManager).
 */
package d;

import a.HttpResponse;

import g.j_2;

import httpclient.ClientConnectionManager;

import java.io.IOException;

public interface HttpClient {

    HttpResponse b(j_2 request) throws IOException;

    ClientConnectionManager e();
}
