/*
 * Describes how long ago a date-time was by sorting the seconds elapsed until now into buckets:
 * just now, minutes, hours, yesterday, a few days, or a calendar date. All wording and date
 * patterns come from the app's string and plural resources, so they follow the device language.
 * The reference time comes from getNow, which subclasses can override.
 */
package nl.cyrolia.stack.android.util.formatters;

import android.content.Context;

import hirondelle.date4j.DateTime;

import java.util.Locale;
import java.util.TimeZone;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.common.DurationInSeconds;

public class LastModifiedRelativeDateTimeFormatter implements Formatter<DateTime> {

	private final Context context;

	public LastModifiedRelativeDateTimeFormatter(Context context) {
		this.context = context;
	}

	@Override
	public String format(DateTime modified) {
		// Seconds from the modification time to now, positive when modified lies in the past; a
		// time in the future gives a negative count and lands in the first branch.
		final long secondsFromNow = modified.numSecondsFrom(getNow());
		if (secondsFromNow < DurationInSeconds.ONE_MINUTE) {
			return context.getString(R.string.modified_now);
		} else if (secondsFromNow >= DurationInSeconds.ONE_MINUTE && secondsFromNow < DurationInSeconds.ONE_MINUTE * 60) {
			// Integer division truncates, so 2.5 × ONE_MINUTE reports 2; the count both picks the
			// plural form and fills its placeholder.
			final int minutes = (int)(secondsFromNow / DurationInSeconds.ONE_MINUTE);
			return context.getResources().getQuantityString(R.plurals.modified_minutes, minutes, minutes);
		} else if (secondsFromNow >= DurationInSeconds.ONE_HOUR && secondsFromNow < DurationInSeconds.ONE_DAY) {
			final int hours = (int)(secondsFromNow / DurationInSeconds.ONE_HOUR);
			return context.getResources().getQuantityString(R.plurals.modified_hours, hours, hours);
		} else if (secondsFromNow >= DurationInSeconds.ONE_DAY && secondsFromNow < DurationInSeconds.ONE_DAY * 2) {
			// The resource string is used as a date4j format pattern applied to the modification
			// time, not as plain text.
			return modified.format(context.getString(R.string.modified_yesterday));
		} else if (secondsFromNow >= DurationInSeconds.ONE_DAY * 2 && secondsFromNow < DurationInSeconds.ONE_DAY * 4) {
			// Only 2 or 3 whole days reach this branch, since 4 days or more fall through to the
			// date branch.
			final int days = (int)(secondsFromNow / DurationInSeconds.ONE_DAY);
			return context.getString(R.string.modified_days, days);
		} else {
			// getNow is called again here, so the year is compared against a freshly read current
			// time.
			if (modified.getYear().equals(getNow().getYear()))
				return modified.format(context.getString(R.string.modified_this_year_date_pattern), Locale.getDefault());
			else
				return modified.format(context.getString(R.string.modified_other_year_date_pattern), Locale.getDefault());
		}
	}

	/**
	 * Current time in the device's default time zone; the node and upload formatters override it
	 * to route through their own getNow.
	 */
	protected DateTime getNow() {
		return DateTime.now(TimeZone.getDefault());
	}

}
