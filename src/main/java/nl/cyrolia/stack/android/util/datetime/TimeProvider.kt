/*
 * Supplies the current time in milliseconds, read through date4j in the device's default time
 * zone.
 */
package nl.cyrolia.stack.android.util.datetime

import hirondelle.date4j.DateTime
import java.util.TimeZone

interface TimeProvider {

	fun getNow(): Long {
		val now = DateTime.now(TimeZone.getDefault())
		return now.getMilliseconds(TimeZone.getDefault())
	}
}
