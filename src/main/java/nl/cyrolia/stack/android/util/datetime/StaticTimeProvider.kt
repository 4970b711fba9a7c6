/*
 * Returns the fixed time given at construction on every getNow call.
 */
package nl.cyrolia.stack.android.util.datetime

class StaticTimeProvider(val currentTime: Long) : TimeProvider {
	override fun getNow() = currentTime
}
