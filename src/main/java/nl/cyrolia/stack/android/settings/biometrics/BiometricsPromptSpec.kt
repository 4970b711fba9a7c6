/*
 * Each entry pairs a BiometricType with a title and subtitle from string resources, and the
 * companion turns an entry into an androidx PromptInfo. The strings are read from
 * StackApplication.context when the enum is first loaded, so that context must already be set by
 * then. After that the text stays fixed for the life of the process.
 */
package nl.cyrolia.stack.android.settings.biometrics

import androidx.biometric.BiometricPrompt.PromptInfo
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.StackApplication

enum class BiometricsPromptSpec(
    val biometricType: BiometricType,
    val title: String,
    val subTitle: String,
    val negativeButtonLabel: String? = null
) {
    DEVICE(
        biometricType = BiometricType.DEVICE,
        title = StackApplication.context.getString(R.string.biometric_device_prompt_title),
        subTitle = StackApplication.context.getString(R.string.biometric_device_prompt_subtitle)
    ),
    /**
     * This is the only entry given a negative button label; DEVICE and BOTH leave it null.
     */
    STRONG(
        biometricType = BiometricType.STRONG,
        title = StackApplication.context.getString(R.string.biometric_strong_prompt_title),
        subTitle = StackApplication.context.getString(R.string.biometric_strong_prompt_subtitle),
        negativeButtonLabel = StackApplication.context.getString(R.string.biometric_device_prompt_cancel)
    ),
    BOTH(
        biometricType = BiometricType.BOTH,
        title = StackApplication.context.getString(R.string.biometric_both_prompt_title),
        subTitle = StackApplication.context.getString(R.string.biometric_both_prompt_subtitle)
    );

    companion object {

        fun createBiometricPrompt(promptSpec: BiometricsPromptSpec): PromptInfo {
            val builder = PromptInfo.Builder()
                .setTitle(promptSpec.title)
                .setSubtitle(promptSpec.subTitle)
                .setAllowedAuthenticators(promptSpec.biometricType.biometricsApiValue)

            // The negative button text is set only when a label exists, so entries with a null
            // label skip this step.
            promptSpec.negativeButtonLabel?.let {
                builder.setNegativeButtonText(it)
            }

            return builder.build()
        }
    }
}
