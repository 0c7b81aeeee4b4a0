// Stand-in for the phone's fingerprint sensor: a Robolectric shadow of BiometricPrompt on which the enrolled
// user touches the sensor at once, so authenticate succeeds with the CryptoObject it was given.
package device;

import android.hardware.biometrics.BiometricPrompt;
import android.hardware.biometrics.BiometricPrompt.AuthenticationCallback;
import android.hardware.biometrics.BiometricPrompt.AuthenticationResult;
import android.hardware.biometrics.BiometricPrompt.CryptoObject;
import android.os.CancellationSignal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.Executor;

@Implements(BiometricPrompt.class)
public class FingerprintSensor {

    private static volatile String nextError;

    /** The next touch fails with this message. */
    public static void failNextTouch(String message) {
        nextError = message;
    }

    @Implementation
    protected void authenticate(CryptoObject crypto, CancellationSignal cancel, Executor executor,
                                AuthenticationCallback callback) {
        String error = nextError;
        nextError = null;
        if (error != null) {
            executor.execute(() -> callback.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE, error));
            return;
        }
        AuthenticationResult result = ReflectionHelpers.callConstructor(AuthenticationResult.class,
                ClassParameter.from(CryptoObject.class, crypto),
                ClassParameter.from(int.class, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
        executor.execute(() -> callback.onAuthenticationSucceeded(result));
    }
}
