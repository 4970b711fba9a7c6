package nl.cyrolia.stack.android.settings

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import kotlin.coroutines.cancellation.CancellationException

/**
 * Ends infinite animations at once, as Compose's own test rule does. A shown popup (the accounts list) polls its
 * position on every frame, and under Robolectric each frame is due at once, so the main looper would never be idle.
 */
object NoInfiniteAnimations : InfiniteAnimationPolicy {

    override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R =
        throw CancellationException("infinite animations end at once in tests")

    /** Windows that compose from now on do so under this policy, or again under the default one. */
    @JvmStatic
    @OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
    fun use(on: Boolean) = WindowRecomposerPolicy.setFactory(
        if (on) WindowRecomposerFactory { it.createLifecycleAwareWindowRecomposer(this) }
        else WindowRecomposerFactory.LifecycleAware
    )
}
