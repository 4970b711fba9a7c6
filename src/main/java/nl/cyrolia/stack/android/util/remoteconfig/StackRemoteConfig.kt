/*
 * Reads the search depth from Firebase Remote Config on every access and logs the raw string; the
 * defaults map offers the same fallback of 30 under that key.
 */
package nl.cyrolia.stack.android.util.remoteconfig

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import timber.log.Timber

class StackRemoteConfig {

    companion object {
        private const val DEFAULT_SEARCH_DEPTH = 30

        val defaults: Map<String, Any> = mapOf(
            "stack_search_depth" to DEFAULT_SEARCH_DEPTH
        )
    }

    val searchDepth: Int
        get() {
            val value = Firebase.remoteConfig.getString("stack_search_depth")
            Timber.d("searchDepth: $value")

            // Blank or non-numeric values, such as "abc", fall back to 30.
            return value.toIntOrNull() ?: DEFAULT_SEARCH_DEPTH
        }
}
