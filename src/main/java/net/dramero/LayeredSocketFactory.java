/*
 * Socket factory that layers a socket over an existing one, given a host name, a port and a
 * boolean flag.
 */
package net.dramero;

import java.io.IOException;
import java.net.Socket;

public abstract interface LayeredSocketFactory extends SchemeSocketFactory
{
	public abstract Socket createLayeredSocket(Socket paramSocket, String paramString, int paramInt, boolean paramBoolean)
			throws IOException;
}
