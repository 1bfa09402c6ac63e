/*
 * Socket factory that can also layer a new socket over an existing one, given a host name, a port
 * and HTTP parameters.
 */
package net.dramero;

import java.io.IOException;
import java.net.Socket;

import org.apache.http.params.HttpParams;

public abstract interface ContextLayeredSocketFactory extends SchemeSocketFactory
{
  public abstract Socket createLayeredSocket(Socket paramSocket, String paramString, int paramInt, HttpParams paramHttpParams)
    throws IOException;
}
