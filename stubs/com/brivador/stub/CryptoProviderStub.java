// Stand-in for Android's security provider "Crypto" (gone after Android 6): its SHA1PRNG, backed by the JDK's.
package com.brivador.stub;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

/**
 * The provider "Crypto" that {@code EncryptorUtil.generateKey} asks for. Its SecureRandom "SHA1PRNG"
 * hands on to the JDK's {@code SecureRandom.getInstance("SHA1PRNG", "SUN")}, which, seeded before
 * use, gives the same bytes for the same seed. Registered by the host side with {@link #install()}.
 */
public final class CryptoProviderStub extends Provider {

    public static final String NAME = "Crypto";

    public CryptoProviderStub() {
        super(NAME, "1.0", "Stand-in for Android's Crypto provider (SHA1PRNG)");
        putService(new Service(this, "SecureRandom", "SHA1PRNG", Sha1Prng.class.getName(), null, null));
    }

    /** Registers the provider once; later calls do nothing. */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new CryptoProviderStub());
        }
    }

    /** SHA1PRNG handing every call on to the SUN provider's. */
    public static final class Sha1Prng extends SecureRandomSpi {
        private final SecureRandom sun;

        public Sha1Prng() {
            try {
                sun = SecureRandom.getInstance("SHA1PRNG", "SUN");
            } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected void engineSetSeed(byte[] seed) {
            sun.setSeed(seed);
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            sun.nextBytes(bytes);
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return sun.generateSeed(numBytes);
        }
    }
}
