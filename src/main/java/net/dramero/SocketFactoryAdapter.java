/*
 * Adapts a LayeredSocketFactory to the ContextLayeredSocketFactory interface by passing each call
 * on to the wrapped factory.
 */
package net.dramero;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.http.params.HttpParams;

class SocketFactoryAdapter implements ContextLayeredSocketFactory {
	
	private final LayeredSocketFactory factory;
	
	
	SocketFactoryAdapter(LayeredSocketFactory factory) {
		// Stored as given. Scheme, the caller here, checks the factory for null before wrapping
		// it.
		this.factory = factory;
	}
	
	
	@Override
	public Socket createSocket(HttpParams paramHttpParams) throws IOException {
		return factory.createSocket(paramHttpParams);
	}
	
	@Override
	public Socket connectSocket(Socket paramSocket, InetSocketAddress paramInetSocketAddress1, InetSocketAddress paramInetSocketAddress2, HttpParams paramHttpParams)
			throws IOException {
		return factory.connectSocket(paramSocket, paramInetSocketAddress1, paramInetSocketAddress2, paramHttpParams);
	}
	
	@Override
	public Socket createLayeredSocket(Socket paramSocket, String paramString, int paramInt, HttpParams paramHttpParams) throws IOException {
		// The HTTP parameters are dropped, and the wrapped factory's boolean argument is always
		// true.
		return factory.createLayeredSocket(paramSocket, paramString, paramInt, true);
	}
	
	@Override
	public boolean isSecure(Socket paramSocket) {
		return factory.isSecure(paramSocket);
	}
	
}
