/*
 * Maps booleans to SQLite's 1/0 integers and back; any value other than 1, such as 2 or -1, reads
 * as false.
 */
package nl.cyrolia.stack.android.util.database;

public final class DbUtils {

    private DbUtils() {
    }

    public static long convertToLong(boolean value) {
        return value ? 1L : 0L;
    }

    public static boolean intToBoolean(int value) {
        return 1 == value;
    }
}
