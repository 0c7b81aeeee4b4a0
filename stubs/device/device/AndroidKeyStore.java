// Stand-in for the phone's hardware keystore (the "AndroidKeyStore" provider), which Robolectric lacks.
// Keys live in memory; EC pairs are made by the first other provider that offers them.
package device;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AndroidKeyStore extends Provider {

    private static final String NAME = "AndroidKeyStore";
    private static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStore() {
        super(NAME, "1.0", "stand-in for the phone's keystore");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyPairGenerator.EC", Generator.class.getName());
    }

    public static class Generator extends KeyPairGeneratorSpi {
        private KeyPairGenerator delegate;
        private String alias;

        @Override
        public void initialize(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("takes a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws java.security.InvalidAlgorithmParameterException {
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            for (Provider provider : Security.getProviders("KeyPairGenerator.EC")) {
                if (!NAME.equals(provider.getName())) {
                    try {
                        delegate = KeyPairGenerator.getInstance("EC", provider);
                    } catch (java.security.NoSuchAlgorithmException e) {
                        throw new IllegalStateException(e);
                    }
                    break;
                }
            }
            // Only the curve and the alias are taken from the spec; the purposes and any
            // user-authentication rule it sets are not enforced in this stub, whereas the phone's
            // keystore enforces them on each use of the key.
            delegate.initialize(spec.getAlgorithmParameterSpec(), random);
            alias = spec.getKeystoreAlias();
        }

        @Override
        public KeyPair generateKeyPair() {
            KeyPair pair = delegate.generateKeyPair();
            KEYS.put(alias, pair);
            return pair;
        }
    }

    public static class Store extends KeyStoreSpi {
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = KEYS.get(alias);
            return pair == null ? null : pair.getPrivate();
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            // This stub keeps no certificates, so a key entry has no chain or certificate and
            // gives null, unlike the phone's keystore, which holds a self-signed certificate for
            // each generated key.
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }
    }
}
