/*
 * Signs server-supplied challenges with a hardware-backed EC key that can be used only after a
 * strong biometric check. registerKey creates a fresh key for a device ID and returns the first
 * signature together with the public key. signChallenge reuses the stored key, and isAvailable
 * reports biometric support and whether a key exists. Both signing paths prepare a Signature and
 * hand it to promptSignAndResolve, which shows the system prompt and signs the UTF-8 challenge in
 * the success callback.
 */
package website.petrovitchbro.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;

@CapacitorPlugin(name = "BiometricUnlock")
public class BiometricUnlockPlugin extends Plugin {

    /**
     * Each keystore alias is this prefix plus the sanitised device ID.
     */
    private static final String KEY_PREFIX = "pb_admin_bio_";
    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";

    private String keyAliasFor(String deviceId) {
        // Any character other than a letter, digit, underscore or hyphen becomes "_", so "ab:c.1"
        // gives "pb_admin_bio_ab_c_1" and "ab.c.1" maps to the same alias. Null becomes "default",
        // the same value isAvailable uses when deviceId is absent.
        String safe = deviceId != null ? deviceId.replaceAll("[^A-Za-z0-9_-]", "_") : "default";
        return KEY_PREFIX + safe;
    }

    /**
     * The check depends on the API level. On 11 and later it asks for BIOMETRIC_STRONG, and on 10
     * it uses the older canAuthenticate. On 9 it only looks for fingerprint, face or iris
     * hardware. Below 9 it returns false, because BiometricPrompt is absent there.
     */
    private boolean canUseStrongBiometric() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        Context ctx = getContext();
        if (ctx == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            BiometricManager bm = ctx.getSystemService(BiometricManager.class);
            if (bm == null) return false;
            return bm.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                    == BiometricManager.BIOMETRIC_SUCCESS;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BiometricManager bm = ctx.getSystemService(BiometricManager.class);
            if (bm == null) return false;
            return bm.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
        }
        // On Android 9 this only shows that hardware exists, not that anything is enrolled; in
        // that case the prompt itself reports an error.
        PackageManager pm = ctx.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
                || pm.hasSystemFeature(PackageManager.FEATURE_FACE)
                || pm.hasSystemFeature(PackageManager.FEATURE_IRIS);
    }

    private KeyPair generateSigningKeyPair(String alias) throws Exception {
        KeyStore ks = KeyStore.getInstance(ANDROID_KEYSTORE);
        // AndroidKeyStore takes no input stream; load(null) only initialises it.
        ks.load(null);
        // Deleting first makes re-registration replace the key, so signatures from the old public
        // key no longer verify.
        if (ks.containsAlias(alias)) {
            ks.deleteEntry(alias);
        }
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_EC, ANDROID_KEYSTORE);
        // A P-256 signing key with SHA-256. Because user authentication is required and no
        // validity duration is set, every signing must go through a biometric-authorised
        // CryptoObject.
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_SIGN
        )
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setUserAuthenticationRequired(true)
                .build();
        kpg.initialize(spec);
        return kpg.generateKeyPair();
    }

    @PluginMethod
    public void isAvailable(PluginCall call) {
        // A missing deviceId falls back to "default", which matches keyAliasFor's null case.
        String deviceId = call.getString("deviceId", "default");
        boolean hasHw = canUseStrongBiometric();
        boolean hasKey = false;
        if (hasHw) {
            // Keystore errors are swallowed, so hasKey stays false.
            try {
                KeyStore ks = KeyStore.getInstance(ANDROID_KEYSTORE);
                ks.load(null);
                hasKey = ks.containsAlias(keyAliasFor(deviceId));
            } catch (Exception ignored) {
            }
        }
        JSObject ret = new JSObject();
        // available reflects only biometric support; the key is looked up only when support is
        // present.
        ret.put("available", hasHw);
        ret.put("hasKey", hasKey);
        call.resolve(ret);
    }

    @PluginMethod
    public void registerKey(PluginCall call) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                || !canUseStrongBiometric()) {
            call.reject("Біометрія пристрою недоступна на цьому пристрої");
            return;
        }
        String deviceId = call.getString("deviceId");
        String challenge = call.getString("challenge");
        // Both fields are required, and empty strings are rejected the same way as null.
        if (deviceId == null || deviceId.isEmpty() || challenge == null || challenge.isEmpty()) {
            call.reject("deviceId та challenge є обов\u02bcязковими");
            return;
        }
        try {
            // The key pair is generated and the Signature initialised before the prompt; the
            // Signature cannot sign until authentication unlocks it.
            KeyPair kp = generateSigningKeyPair(keyAliasFor(deviceId));
            PublicKey pub = kp.getPublic();
            PrivateKey priv = kp.getPrivate();
            Signature sig = Signature.getInstance("SHA256withECDSA");
            sig.initSign(priv);
            // The public key is encoded as X.509 SubjectPublicKeyInfo in Base64 without line
            // breaks, and returned along with the first signature.
            String publicSpki = Base64.encodeToString(pub.getEncoded(), Base64.NO_WRAP);
            promptSignAndResolve(
                    call,
                    sig,
                    challenge,
                    publicSpki,
                    "Прив\u02bcязати біометрію",
                    "Підтвердіть Face Unlock або відбиток пальця для входу в Центр керування"
            );
        } catch (Exception e) {
            call.reject("Не вдалося ініціалізувати апаратний біометричний ключ: " + e.getMessage());
        }
    }

    @PluginMethod
    public void signChallenge(PluginCall call) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                || !canUseStrongBiometric()) {
            call.reject("Біометрія пристрою недоступна на цьому пристрої");
            return;
        }
        String deviceId = call.getString("deviceId");
        String challenge = call.getString("challenge");
        if (deviceId == null || deviceId.isEmpty() || challenge == null || challenge.isEmpty()) {
            call.reject("deviceId та challenge є обов\u02bcязковими");
            return;
        }
        String alias = keyAliasFor(deviceId);
        try {
            KeyStore ks = KeyStore.getInstance(ANDROID_KEYSTORE);
            ks.load(null);
            // A missing alias and a null key both reject with the fixed code KEY_NOT_FOUND instead
            // of an exception message.
            if (!ks.containsAlias(alias)) {
                call.reject("KEY_NOT_FOUND");
                return;
            }
            PrivateKey priv = (PrivateKey) ks.getKey(alias, null);
            if (priv == null) {
                call.reject("KEY_NOT_FOUND");
                return;
            }
            Signature sig = Signature.getInstance("SHA256withECDSA");
            // If biometric enrolment changed after the key was created, initSign throws
            // KeyPermanentlyInvalidatedException, which is handled below.
            sig.initSign(priv);
            promptSignAndResolve(
                    call,
                    sig,
                    challenge,
                    null,
                    "Розблокування Центру керування",
                    "Підтвердіть особу через Face Unlock або відбиток пальця"
            );
        } catch (KeyPermanentlyInvalidatedException e) {
            // The unusable key is deleted, so a later isAvailable reports hasKey false and
            // registerKey starts again from scratch.
            try {
                KeyStore ks = KeyStore.getInstance(ANDROID_KEYSTORE);
                ks.load(null);
                ks.deleteEntry(alias);
            } catch (Exception ignored) {
            }
            call.reject("KEY_INVALIDATED");
        } catch (Exception e) {
            call.reject("Помилка біометричного підпису: " + e.getMessage());
        }
    }

    private void promptSignAndResolve(
            PluginCall call,
            Signature signature,
            String challenge,
            String publicKeySpkiB64,
            String title,
            String subtitle
    ) {
        // BiometricPrompt exists only from Android 9.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            call.reject("Потрібен Android 9 або новіше");
            return;
        }
        if (getActivity() == null) {
            call.reject("Activity недоступна");
            return;
        }
        // The prompt is built and shown on the UI thread, and its callbacks run on the main
        // executor.
        getActivity().runOnUiThread(() -> {
            try {
                // Nothing ever cancels this signal; authenticate simply requires one.
                CancellationSignal cancellationSignal = new CancellationSignal();
                BiometricPrompt prompt = new BiometricPrompt.Builder(getActivity())
                        .setTitle(title)
                        .setSubtitle(subtitle)
                        .setNegativeButton("Скасувати", getActivity().getMainExecutor(), (dialog, which) -> {
                            call.reject("Скасовано користувачем");
                        })
                        .build();

                prompt.authenticate(
                        new BiometricPrompt.CryptoObject(signature),
                        cancellationSignal,
                        getActivity().getMainExecutor(),
                        new BiometricPrompt.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationError(int errorCode, CharSequence errString) {
                                // The system's error text becomes the rejection message; a null
                                // text falls back to a generic message.
                                call.reject(errString != null ? errString.toString() : "Помилка біометрії");
                            }

                            @Override
                            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                                try {
                                    // Only the Signature from the result is unlocked. It signs the
                                    // challenge's UTF-8 bytes and returns a Base64 DER-encoded
                                    // ECDSA signature.
                                    Signature authSig = result.getCryptoObject().getSignature();
                                    authSig.update(challenge.getBytes(StandardCharsets.UTF_8));
                                    byte[] signed = authSig.sign();
                                    JSObject ret = new JSObject();
                                    ret.put("signatureB64", Base64.encodeToString(signed, Base64.NO_WRAP));
                                    // Present only for registerKey, which passes the public key;
                                    // signChallenge passes null.
                                    if (publicKeySpkiB64 != null) {
                                        ret.put("publicKeySpkiB64", publicKeySpkiB64);
                                    }
                                    call.resolve(ret);
                                } catch (Exception e) {
                                    call.reject("Помилка підпису виклику: " + e.getMessage());
                                }
                            }

                            // A single unrecognised attempt leaves the prompt open for another
                            // try, so the call stays pending.
                            @Override
                            public void onAuthenticationFailed() {
                            }
                        }
                );
            } catch (Exception e) {
                call.reject("Не вдалося показати вікно біометрії: " + e.getMessage());
            }
        });
    }
}
