/*
 * Common time spans in milliseconds, each built from the previous one; a week is 604,800,000.
 */
package nl.cyrolia.stack.android.common;

public class DurationInMillis {
    public static long ONE_SECOND = 1000;
    public static long ONE_MINUTE = ONE_SECOND * 60;
    public static long ONE_HOUR = ONE_MINUTE * 60;
    public static long ONE_DAY = ONE_HOUR * 24;
    public static long ONE_WEEK = ONE_DAY * 7;
}
