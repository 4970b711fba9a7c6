package nl.cyrolia.stack.android.login

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import nl.cyrolia.stack.android.settings.biometrics.BiometricsPromptSpec
import nl.cyrolia.stack.android.util.preferences.LoginPreferences

/**
 * The app lock. Asks for the enabled kind of authentication (biometrics, the device credential,
 * or either when both are enabled) and finishes with RESULT_OK once the user has authenticated.
 * An error or a cancelled prompt finishes with RESULT_CANCELED. A rejected attempt leaves the
 * prompt open for another try.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val biometrics = LoginPreferences.getBiometricsEnabled()
        val deviceCredentials = LoginPreferences.getDeviceCredentialsEnabled()
        val promptSpec = when {
            biometrics && deviceCredentials -> BiometricsPromptSpec.BOTH
            biometrics -> BiometricsPromptSpec.STRONG
            deviceCredentials -> BiometricsPromptSpec.DEVICE
            else -> null
        }
        if (promptSpec == null) {
            setResult(Activity.RESULT_OK)
            finish()
            return
        }

        // Built on every create so a prompt that survives recreation reports to this instance.
        val biometricPrompt = BiometricPrompt(
            this,
            ContextCompat.getMainExecutor(this),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    Toast.makeText(this@LoginActivity, errString, Toast.LENGTH_LONG).show()
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }
        )
        if (savedInstanceState == null) {
            biometricPrompt.authenticate(BiometricsPromptSpec.createBiometricPrompt(promptSpec))
        }
    }
}
