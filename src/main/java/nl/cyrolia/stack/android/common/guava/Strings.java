package nl.cyrolia.stack.android.common.guava;

/**
 * String helpers in the manner of Guava's Strings: only the members the app uses.
 */
public final class Strings {

    private Strings() {
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static String nullToEmpty(String string) {
        return string == null ? "" : string;
    }
}
