// Stand-in for the host's biometric / screen-lock prompt, for runs under Robolectric (which has no
// sensor and no lock screen, and whose own prompt shadow reports an unknown kind of authentication).
// Installed as a Robolectric shadow of android.hardware.biometrics.BiometricPrompt through
// src/test/resources/robolectric.properties. authenticate() keeps the prompt open; the run acts as
// the user with pass() (authenticates with the device credential when the prompt allows it, else
// with a strong biometric) or cancel() (the user dismisses the prompt).
package stackhost;

import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.Executor;

@Implements(value = BiometricPrompt.class, minSdk = 30)
public class HostBiometricPrompt {

    private static BiometricPrompt.AuthenticationCallback callback;
    private static Executor executor;
    private static int allowed;

    @RealObject
    private BiometricPrompt prompt;

    @Implementation
    protected void authenticate(CancellationSignal cancel, Executor executor, BiometricPrompt.AuthenticationCallback callback) {
        show(cancel, executor, callback);
    }

    @Implementation
    protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor,
                                BiometricPrompt.AuthenticationCallback callback) {
        show(cancel, executor, callback);
    }

    private void show(CancellationSignal cancel, Executor executor, BiometricPrompt.AuthenticationCallback callback) {
        HostBiometricPrompt.allowed = prompt.getAllowedAuthenticators();
        HostBiometricPrompt.executor = executor;
        HostBiometricPrompt.callback = callback;
        cancel.setOnCancelListener(() -> HostBiometricPrompt.callback = null);
    }

    /** Whether a prompt is waiting for the user. */
    public static boolean isShowing() {
        return callback != null;
    }

    /** The user authenticates. */
    public static void pass() {
        BiometricPrompt.AuthenticationCallback target = take();
        int type = (allowed & BiometricManager.Authenticators.DEVICE_CREDENTIAL) != 0
            ? BiometricPrompt.AUTHENTICATION_RESULT_TYPE_DEVICE_CREDENTIAL
            : BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC;
        BiometricPrompt.AuthenticationResult result = ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
            ClassParameter.from(BiometricPrompt.CryptoObject.class, null), ClassParameter.from(int.class, type));
        executor.execute(() -> target.onAuthenticationSucceeded(result));
    }

    /** The user dismisses the prompt. */
    public static void cancel() {
        BiometricPrompt.AuthenticationCallback target = take();
        executor.execute(() -> target.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled"));
    }

    private static BiometricPrompt.AuthenticationCallback take() {
        BiometricPrompt.AuthenticationCallback target = callback;
        if (target == null) {
            throw new IllegalStateException("no prompt is shown");
        }
        callback = null;
        return target;
    }

    @Resetter
    public static void reset() {
        callback = null;
        executor = null;
        allowed = 0;
    }
}
