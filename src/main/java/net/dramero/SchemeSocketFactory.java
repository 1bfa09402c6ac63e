/*
 * Contract for creating an unconnected socket from HTTP parameters, connecting a socket to the
 * given addresses, and telling whether a given socket is secure.
 */
package net.dramero;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.http.params.HttpParams;

public abstract interface SchemeSocketFactory
{
  public abstract Socket createSocket(HttpParams paramHttpParams)
    throws IOException;
  
  public abstract Socket connectSocket(Socket paramSocket, InetSocketAddress paramInetSocketAddress1, InetSocketAddress paramInetSocketAddress2, HttpParams paramHttpParams)
    throws IOException;

  public abstract boolean isSecure(Socket paramSocket);
}
