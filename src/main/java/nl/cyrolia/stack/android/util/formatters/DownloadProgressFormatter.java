/*
 * Appends a percent sign to an already formatted progress value, so "42" becomes "42%".
 */
package nl.cyrolia.stack.android.util.formatters;

public class DownloadProgressFormatter implements Formatter<String> {

    @Override
    public String format(String value) {
        return String.format("%s%%", value);
    }
}
