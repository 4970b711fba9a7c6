/*
 * Each mode carries its API flag, prompt result type, request code and authenticator value, and
 * the companion finds a mode from a result type or a request code.
 */
package nl.cyrolia.stack.android.settings.biometrics

// Authenticator flags and prompt result types as raw integer values
enum class BiometricType(
    val biometricsApiValue: Int,
    val biometricPromptResultType: Int,
    val requestCode: Int,
    val authenticator: Int
) {
    DEVICE(32768, 1,  3010, 32768),
    STRONG(15, 2,3020, 15),
    BOTH(32783, 2,3030, 32783);

    companion object {
        /**
         * STRONG and BOTH share result type 2, so code 2 returns STRONG, the first declared match;
         * an unknown code gives null.
         */
        fun fromBiometricPromptResult(code: Int) = values().firstOrNull { it.biometricPromptResultType == code }
        fun fromRequestCode(code: Int) = values().firstOrNull { it.requestCode == code }
    }
}
