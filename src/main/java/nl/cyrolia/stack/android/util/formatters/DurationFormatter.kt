/*
 * Turns a Duration into localized text, and format chooses the shape by size: under one minute,
 * one to two minutes, whole minutes, hours with minutes, or days with hours. The hour and day
 * forms rely on DurationComponents for the split, and leftover smaller units mostly round up.
 * shortNotation switches to short unit words.
 */
package nl.cyrolia.stack.android.util.formatters

import android.content.Context
import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import nl.cyrolia.stack.R

class DurationFormatter(private val context: Context, private val shortNotation: Boolean = false) : Formatter<Any> {
	private fun formatDaysHours(value: Duration): String {
		val components = DurationComponents.extract(value)
		// Any leftover minute adds an hour, and seconds are ignored. Example: 1 day 23 h 30 min
		// gives roundedHours 24, so days becomes 2, hours becomes 0, and only the day part is
		// printed.
		val roundedHours = components.hours + if (components.minutes > 0) 1 else 0
		val days = components.days + roundedHours / HOURS_PER_DAY
		val hours = roundedHours % HOURS_PER_DAY
		val string = context.getString(if (days == 1) R.string.day else R.string.days)

		return buildString {
			append(days)
			append(" ")
			append(string)
			if (hours > 0) {
				append(" ")
				append(hours)
				append(" ")
				append(context.getString(if (shortNotation) R.string.hour_short else R.string.hour_long))
			}
		}
	}

	/**
	 * This parameter shadows the class property. format relies on its default of false, while
	 * formatHoursAndMinutes passes the class value.
	 */
	private fun formatMinutes(value: Duration, shortNotation: Boolean = false): String {
		// Remaining seconds round up to the next minute, except at 59 minutes
		val minutesValue = if (value.inWholeMinutes == MINUTES_59) {
			value.inWholeMinutes
		} else if (value.inWholeSeconds.seconds - value.inWholeMinutes.minutes > 0.seconds) {
			value.inWholeMinutes + 1
		} else {
			value.inWholeMinutes
		}

		return "$minutesValue ${
			context.getString(
				if (shortNotation) {
					R.string.m
				} else if (minutesValue == 1L) {
					R.string.minute
				} else {
					R.string.minutes
				}
			)
		}"
	}

	private fun formatHours(value: Duration): String = "${value.inWholeHours} ${context.getString(R.string.hour_short)}"

	private fun formatHoursAndMinutes(value: Duration): String {
		val components = DurationComponents.extract(value)
		val hours = components.hours
		val minutes = components.minutes
		val seconds = components.seconds

		// Minutes and seconds are joined again so that formatMinutes can round them. With 2 h 0
		// min 30 s the total is under one whole minute, so only the hours part appears.
		val minuteAndSeconds = minutes.minutes + seconds.seconds

		return buildString {
			append(formatHours(hours.hours))
			if (minuteAndSeconds.inWholeMinutes > 0) {
				append(" ")
				append(formatMinutes(minuteAndSeconds, shortNotation))
			}
		}
	}

	override fun format(o: Any): String {
		// An argument that is not a Duration fails the cast with a ClassCastException.
		return this.format(o as Duration)
	}

	fun format(value: Duration): String = when {
		value < 1.minutes -> "< ${"1 ${context.getString(R.string.minute)}"}"
		value < 2.minutes -> "${"1 ${context.getString(R.string.minute)}"}"
		value < 1.hours -> formatMinutes(value)

		value >= 1.hours && value < 1.days -> {
			formatHoursAndMinutes(value)
		}

		value >= 1.days -> formatDaysHours(value)
		else -> ""
	}

	companion object {
		private const val MINUTES_59 = 59L
		private const val HOURS_PER_DAY = 24
	}
}
