/*
 * Models the outcome of a biometric prompt as a sealed hierarchy, so a when over a result must
 * handle Enabled, NotEnrolled and Failure.
 */
package nl.cyrolia.stack.android.settings.biometrics

/**
 * Outcome of an authentication with [androidx.biometric.BiometricPrompt].
 */
sealed class BioMetricsPromptResult {
    data class Enabled(val biometricType: BiometricType) : BioMetricsPromptResult()

    data class NotEnrolled(val biometricType: BiometricType) : BioMetricsPromptResult()

    data class Failure(
        val errorCode: Int,
        val errorMessage: String
    ) : BioMetricsPromptResult() {

        /**
         * Codes 100 and 101 are for failures this code raises itself, while Failure keeps platform
         * error codes as given.
         */
        enum class CustomErrors(
            val code: Int,
            val msg: String
        ) {
            UNKNOWN_AUTHENTICATION_METHOD(
                100,
                "Unknown authentication method"
            ),
            AUTHENTICATION_FAILED(
                101,
                "Authentication failed"
            )
        }
    }
}
