// Stand-in for bundlestatelib (nl.capaxit), for builds and tests here: the real library is not
// served by any registry we can use. Only what the app uses.
package nl.capaxit.bundlestatelib.util;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
