/*
 * Turns the callback-based BiometricPrompt into one suspending call. The spec is turned into
 * prompt info, the prompt is shown on the given activity, and the caller waits until a callback
 * turns the outcome into a BioMetricsPromptResult. The first callback to fire decides the result,
 * and any later callbacks are dropped.
 */
package nl.cyrolia.stack.android.settings.biometrics

import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun launchBioMetricPromp(
    fragmentActivity: FragmentActivity,
    biometricsPromptSpec: BiometricsPromptSpec
): BioMetricsPromptResult {
    // The callbacks receive this continuation, so the function returns only when one of them
    // resumes it or the caller's coroutine is cancelled.
    return suspendCancellableCoroutine { continuation ->
        val biometricPromptInfo = BiometricsPromptSpec.createBiometricPrompt(biometricsPromptSpec)

        val biometricPrompt = BiometricPrompt(
            fragmentActivity,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    // Codes 14 and 11 give NotEnrolled carrying the type requested in the spec,
                    // not one detected on the device; any other code is passed on with the
                    // platform's message.
                    when (errorCode) {
                        // No biometrics or no device credential enrolled.
                        14, 11 -> {
                            // isActive turns false once the continuation has been resumed or
                            // cancelled, so this check prevents a second resume, which would
                            // throw.
                            if (continuation.isActive) continuation.resume(
                                BioMetricsPromptResult.NotEnrolled(biometricsPromptSpec.biometricType)
                            )
                        }

                        else -> {
                            if (continuation.isActive) {
                                continuation.resume(
                                    BioMetricsPromptResult.Failure(
                                        errorCode,
                                        errString.toString()
                                    )
                                )
                            }
                        }
                    }
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    // A success whose authentication type maps to null becomes Failure with custom
                    // code 100 instead of Enabled.
                    val biometricType =
                        BiometricType.fromBiometricPromptResult(result.authenticationType)
                    if (biometricType != null) {
                        if (continuation.isActive) {
                            continuation.resume(
                                BioMetricsPromptResult.Enabled(
                                    biometricType = biometricType
                                )
                            )
                        }
                    } else {
                        if (continuation.isActive) {
                            continuation.resume(
                                BioMetricsPromptResult.Failure(
                                    errorCode = BioMetricsPromptResult.Failure.CustomErrors.UNKNOWN_AUTHENTICATION_METHOD.code,
                                    errorMessage = BioMetricsPromptResult.Failure.CustomErrors.UNKNOWN_AUTHENTICATION_METHOD.msg
                                )
                            )
                        }
                    }
                }

                // Resumes on the first rejected attempt, so one failed scan ends the call with
                // code 101.
                override fun onAuthenticationFailed() {
                    if (continuation.isActive) {
                        continuation.resume(
                            BioMetricsPromptResult.Failure(
                                errorCode = BioMetricsPromptResult.Failure.CustomErrors.AUTHENTICATION_FAILED.code,
                                errorMessage = BioMetricsPromptResult.Failure.CustomErrors.AUTHENTICATION_FAILED.msg
                            )
                        )
                    }
                }
            }
        )
        // Shows the prompt after the callback is registered, and the result arrives only through
        // the callbacks above.
        biometricPrompt.authenticate(biometricPromptInfo)
    }
}
