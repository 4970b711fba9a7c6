/*
 * The same spans in seconds. Each initializer reads the field above it, so declaration order
 * matters; a week comes to 604,800.
 */
package nl.cyrolia.stack.android.common;

public class DurationInSeconds {
    public static long ONE_SECOND = 1;
    public static long ONE_MINUTE = ONE_SECOND * 60;
    public static long ONE_HOUR   = ONE_MINUTE * 60;
    public static long ONE_DAY    = ONE_HOUR * 24;
    public static long ONE_WEEK   = ONE_DAY * 7;
}
