package nl.cyrolia.stack.android.common.extensions

import nl.cyrolia.stack.android.common.guava.Optional

/**
 * The value when present, else null.
 */
fun <T> Optional<T>.getValueOrNull(): T? = if (isPresent) get() else null
