package nl.cyrolia.stack.android.util.time;

import java.util.TimeZone;

import hirondelle.date4j.DateTime;

public final class TimeSince1970Converter {

    private TimeSince1970Converter() {
        // Empty constructor to prevent this object from being instantiated
    }

    /**
     * Seconds since 1970 (UTC) to a DateTime in the device zone.
     */
    public static DateTime convert(final long secondsSince1970) {
        return DateTime.forInstant(secondsSince1970 * 1000, TimeZone.getDefault());
    }
}
