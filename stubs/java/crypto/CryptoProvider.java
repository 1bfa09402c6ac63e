/*
 * Stand-in for the platform's old "Crypto" security provider, which modern Android no longer has:
 * its SHA1PRNG hands on to the JDK's (provider "SUN"), which, seeded before first use, gives the
 * same bytes for the same seed. Runs and tests register it with Security.addProvider, as the
 * platform did.
 */
package crypto;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

public class CryptoProvider extends Provider {

	public CryptoProvider() {
		super("Crypto", "1.0", "SHA1PRNG handed on to the JDK");
		put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
	}

	public static class Sha1Prng extends SecureRandomSpi {
		private final SecureRandom delegate;

		public Sha1Prng() throws NoSuchAlgorithmException, NoSuchProviderException {
			delegate = SecureRandom.getInstance("SHA1PRNG", "SUN");
		}

		@Override
		protected void engineSetSeed(byte[] seed) {
			delegate.setSeed(seed);
		}

		@Override
		protected void engineNextBytes(byte[] bytes) {
			delegate.nextBytes(bytes);
		}

		@Override
		protected byte[] engineGenerateSeed(int numBytes) {
			return delegate.generateSeed(numBytes);
		}
	}
}
