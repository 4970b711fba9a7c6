/*
 * Holds header name constants and turns a file name into a stripped, length-limited,
 * Base64-encoded form for use as a header value.
 */
package nl.cyrolia.stack.android.uploads

import android.util.Base64
import kotlin.math.min

object HeaderUtil {
    const val X_SHARE_TOKEN = "X-Sharetoken"
    const val MFA_REQUIRED_HEADER = "X-2fa-Required"
    const val MFA_PRE_TOKEN = "X-Pre2FAToken"
    const val MFA_TOKEN = "X-2FA-TOTP-Value"

    val MAX_FILENAME_LENGTH = 148

    fun encodeBase64(name: String): String {
        // NO_WRAP keeps the output on one line with no line breaks, as a header value needs.
        return Base64.encodeToString(name.toByteArray(), Base64.NO_WRAP)
    }

    fun createSafeFileName(name: String): String {
        // Inside the brackets | is literal too, so pipes are removed as well; "a/b?.txt" becomes
        // "ab.txt".
        val pattern = Regex("[<|>|*|?|\\\\|\"|/|]")
        val s = pattern.replace(name, "")
        // Keeps at most the first 148 characters; shorter names pass through whole.
        return s.substring(0, min(MAX_FILENAME_LENGTH, s.length))
    }

    fun base64SafeFileName(name: String): String {
        return encodeBase64(createSafeFileName(name))
    }
}
