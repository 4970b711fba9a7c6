package nl.cyrolia.stack.android.util.coroutines

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CancellableContinuation

import kotlin.coroutines.Continuation

/**
 * Calls the specified function [block] and returns its encapsulated result if invocation was successful,
 * catching and encapsulating any thrown exception. A [CancellationException] is rethrown so that
 * coroutine cancellation is not swallowed.
 * */
inline fun <R> runSuspendCatching(block: () -> R): Result<R> = try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

/**
 * Use this extension method if the suspension is cancellable.
 *
 * Resumes this continuation with the specified [value] while it is still active, otherwise
 * [onExceptionCalled] is invoked. Checking isActive prevents the [IllegalStateException]
 * on a second attempt to resume.
 *
 * *NOTICE*: The check and the resume are not atomic, so this does **NOT** prevent
 * multiple threads from resuming at the same time.
 *
 * Throws when this is not a [CancellableContinuation].
 */
@Throws(Exception::class)
inline fun <T> Continuation<T>.safeResumeWith(
    value: Result<T>,
    onExceptionCalled: () -> Unit = {}
) {
    // A plain Continuation has no isActive, so the check below is only possible on the cancellable
    // kind.
    if (this !is CancellableContinuation) throw Exception("Use suspendCancellableCoroutine instead of suspendCoroutine")
    if (isActive) resumeWith(value)
    else onExceptionCalled()
}
