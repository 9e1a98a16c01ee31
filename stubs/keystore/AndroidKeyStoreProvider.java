// Stand-in for the device's AndroidKeyStore security provider, which Robolectric does not have. It
// serves the "AndroidKeyStore" KeyStore and the EC KeyPairGenerator that DeviceKeyManager asks for:
// a KeyGenParameterSpec's alias and curve give a real EC key pair from the JDK's generator, kept in
// memory under that alias. The key store answers containsAlias, getKey (the private key) and
// getCertificate (carrying the public key); the device's certificate is otherwise not played.
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStoreProvider extends Provider {
    /** The keys by alias; like the device's key store, they outlive a KeyStore instance. */
    static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for the AndroidKeyStore provider");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.EC", Generator.class.getName());
    }

    public static final class Generator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException();
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(spec.getAlgorithmParameterSpec());
                KeyPair pair = generator.generateKeyPair();
                KEYS.put(spec.getKeystoreAlias(), pair);
                return pair;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public void engineLoad(InputStream stream, char[] password) {}

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = KEYS.get(alias);
            return pair == null ? null : pair.getPrivate();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyPair pair = KEYS.get(alias);
            return pair == null ? null : new PublicKeyCertificate(pair.getPublic());
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) { throw new UnsupportedOperationException(); }
        @Override
        public Date engineGetCreationDate(String alias) { throw new UnsupportedOperationException(); }
        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override
        public void engineDeleteEntry(String alias) { throw new UnsupportedOperationException(); }
        @Override
        public Enumeration<String> engineAliases() { throw new UnsupportedOperationException(); }
        @Override
        public int engineSize() { throw new UnsupportedOperationException(); }
        @Override
        public boolean engineIsKeyEntry(String alias) { throw new UnsupportedOperationException(); }
        @Override
        public boolean engineIsCertificateEntry(String alias) { throw new UnsupportedOperationException(); }
        @Override
        public String engineGetCertificateAlias(Certificate cert) { throw new UnsupportedOperationException(); }
        @Override
        public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
    }

    /** Only the public key of the certificate the device would make for a generated key. */
    static final class PublicKeyCertificate extends Certificate {
        private final PublicKey key;

        PublicKeyCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        @Override
        public PublicKey getPublicKey() {
            return key;
        }

        @Override
        public byte[] getEncoded() { throw new UnsupportedOperationException(); }
        @Override
        public void verify(PublicKey key) { throw new UnsupportedOperationException(); }
        @Override
        public void verify(PublicKey key, String sigProvider) { throw new UnsupportedOperationException(); }
        @Override
        public String toString() { throw new UnsupportedOperationException(); }
    }
}
