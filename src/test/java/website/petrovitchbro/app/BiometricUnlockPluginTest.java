/*
 * Tests BiometricUnlock on the in-memory keystore and the FingerprintSensor shadow from the device
 * stubs, where a touch succeeds at once unless a failure is queued. Registering a device id
 * returns an SPKI public key plus a signature over the challenge. Later challenges for that id
 * must verify against the same key with the standard SHA256withECDSA verifier. Rejections are
 * checked for an unregistered id, a missing challenge, a failed touch and a phone without strong
 * biometrics.
 */
package website.petrovitchbro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.biometrics.BiometricManager;

import com.getcapacitor.JSObject;

import device.FingerprintSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class BiometricUnlockPluginTest extends BridgeCase {

    /**
     * The challenge is verified as its UTF-8 bytes and the signature is decoded from standard
     * Base64, so the plugin must sign the same bytes and return the DER form Java's verifier
     * reads.
     */
    private static boolean verifies(PublicKey key, String challenge, String signatureB64) throws Exception {
        Signature sig = Signature.getInstance("SHA256withECDSA");
        sig.initVerify(key);
        sig.update(challenge.getBytes(StandardCharsets.UTF_8));
        return sig.verify(Base64.getDecoder().decode(signatureB64));
    }

    @Test
    public void registeredKeySignsChallenges() throws Exception {
        JSObject reg = call("BiometricUnlock", "registerKey",
                "{\"deviceId\":\"phone-1\",\"challenge\":\"первий\"}").getResolved();
        PublicKey key = KeyFactory.getInstance("EC").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(reg.getString("publicKeySpkiB64"))));
        assertTrue(verifies(key, "первий", reg.getString("signatureB64")));

        JSObject signed = call("BiometricUnlock", "signChallenge",
                "{\"deviceId\":\"phone-1\",\"challenge\":\"second\"}").getResolved();
        assertTrue(verifies(key, "second", signed.getString("signatureB64")));

        // hasKey is true here because phone-1 was registered above in the same test.
        JSObject available = call("BiometricUnlock", "isAvailable", "{\"deviceId\":\"phone-1\"}").getResolved();
        assertTrue(available.getBoolean("available"));
        assertTrue(available.getBoolean("hasKey"));
    }

    @Test
    public void signingWithoutKeyChallengeOrTouchIsRejected() throws Exception {
        assertEquals("KEY_NOT_FOUND", call("BiometricUnlock", "signChallenge",
                "{\"deviceId\":\"never-registered\",\"challenge\":\"c\"}").getRejected());
        assertEquals("deviceId та challenge є обов\u02bcязковими", call("BiometricUnlock", "signChallenge",
                "{\"deviceId\":\"phone-2\"}").getRejected());
        // failNextTouch affects only the next authenticate call, and its message comes back as the
        // rejection text.
        FingerprintSensor.failNextTouch("sensor broken");
        assertEquals("sensor broken", call("BiometricUnlock", "registerKey",
                "{\"deviceId\":\"phone-2\",\"challenge\":\"c\"}").getRejected());
    }

    @Test
    public void noStrongBiometricsMeansUnavailable() throws Exception {
        // Shadow.extract reaches Robolectric's shadow of the system BiometricManager; once it
        // reports no biometrics, isAvailable still resolves, with available false, while
        // registerKey rejects.
        ShadowBiometricManager biometrics = Shadow.extract(activity.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(false);
        assertFalse(call("BiometricUnlock", "isAvailable", "{}").getResolved().getBoolean("available"));
        assertEquals("Біометрія пристрою недоступна на цьому пристрої", call("BiometricUnlock", "registerKey",
                "{\"deviceId\":\"phone-3\",\"challenge\":\"c\"}").getRejected());
    }
}
