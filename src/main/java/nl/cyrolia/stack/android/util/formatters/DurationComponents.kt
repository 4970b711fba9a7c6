/*
 * Splits a Duration into whole days, hours of the day, minutes of the hour and seconds of the
 * minute, each truncated rather than rounded.
 */
package nl.cyrolia.stack.android.util.formatters

import kotlin.time.Duration
import kotlin.time.Duration.Companion.days

data class DurationComponents(val days: Int = 0, val hours: Int = 0, val minutes: Int = 0, val seconds: Int = 0) {
	companion object {
		private const val MULTIPLIER = 60
		fun extract(duration: Duration): DurationComponents {
			val days = duration.inWholeDays
			// Example: 90061 s gives 1 day, 25 − 24 = 1 h, 1501 − 1500 = 1 min and 90061 − 90060 =
			// 1 s.
			val hours = duration.inWholeHours - days.days.inWholeHours
			val minutes = duration.inWholeMinutes - duration.inWholeHours * MULTIPLIER
			val seconds = duration.inWholeSeconds - duration.inWholeMinutes * MULTIPLIER
			return DurationComponents(days.toInt(), hours.toInt(), minutes.toInt(), seconds.toInt())
		}
	}
}
