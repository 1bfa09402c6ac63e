/*
 * Describes a connection scheme by its lower-cased name, default port and socket factory, and
 * records whether that factory layers sockets. A LayeredSocketFactory is wrapped in
 * SocketFactoryAdapter, so every layered scheme holds a ContextLayeredSocketFactory. Equality and
 * hashing use the name, port and layered flag only.
 */
package net.dramero;

import java.util.Locale;

import org.apache.http.util.Args;
import org.apache.http.util.LangUtils;

public final class Scheme {

	private final String name;

	private final SchemeSocketFactory socketFactory;

	private final int port;

	private String description;

	private final boolean layered;

	public Scheme(String paramString, int paramInt, SchemeSocketFactory paramSchemeSocketFactory) {
		Args.notNull(paramString, "Scheme name");
		// Only ports 1 to 65535 are accepted, so 0 or 70000 fails the check.
		Args.check((paramInt > 0) && (paramInt <= 65535), "Port is invalid");
		Args.notNull(paramSchemeSocketFactory, "Socket factory");
		// Locale.ENGLISH keeps lower-casing independent of the device locale, so "HTTPS" becomes
		// "https".
		this.name = paramString.toLowerCase(Locale.ENGLISH);
		this.port = paramInt;
		// ContextLayeredSocketFactory is checked first, so a factory implementing both interfaces
		// is used as it is, not wrapped.
		if (paramSchemeSocketFactory instanceof ContextLayeredSocketFactory) {
			this.layered = true;
			this.socketFactory = ((ContextLayeredSocketFactory) paramSchemeSocketFactory);
		} else if (paramSchemeSocketFactory instanceof LayeredSocketFactory) {
			this.layered = true;
			this.socketFactory = new SocketFactoryAdapter((LayeredSocketFactory) paramSchemeSocketFactory);
		} else {
			this.layered = false;
			this.socketFactory = paramSchemeSocketFactory;
		}
	}

	public final int getPort() {
		return this.port;
	}

	public final String getName() {
		return this.name;
	}

	public final SchemeSocketFactory getSocketFactory() {
		return this.socketFactory;
	}

	public final boolean isLayered() {
		return this.layered;
	}

	public final int resolvePort(int paramInt) {
		// Zero or negative means no explicit port. On a scheme with port 443, resolvePort(-1)
		// gives 443 and resolvePort(8443) gives 8443.
		return paramInt <= 0 ? this.port : paramInt;
	}

	public final boolean equals(Object paramObject) {
		if (this == paramObject)
			return true;
		if ((paramObject instanceof Scheme)) {
			Scheme localScheme = (Scheme) paramObject;
			// The socket factory is not compared, so two schemes that differ only in factory are
			// equal. hashCode uses the same three fields.
			return (this.name.equals(localScheme.name)) && (this.port == localScheme.port) && (this.layered == localScheme.layered);
		}
		return false;
	}

	public int hashCode() {
		return LangUtils.hashCode(LangUtils.hashCode(
				LangUtils.hashCode(LangUtils.HASH_SEED, this.port), this.name), this.layered);
	}

	public final String toString() {
		// Built on first use and cached. For name "http" and port 80 it is "http:80".
		if (this.description == null) {
			this.description = (this.name + ':' + Integer.toString(this.port));
		}
		return this.description;
	}

}
