/*
 * Turns a byte count into readable 1024-based units, e.g. 1536 becomes "1.5 KB" and 500 becomes
 * "500 B".
 */
package nl.cyrolia.stack.android.util.formatters;

import java.text.DecimalFormat;

public class DiskSizeFormatter implements Formatter<Long> {

    public static final String FORMAT = "#,##0.#";

    @Override
    public String format(Long size) {
        // Zero or negative sizes return here, before log10 is applied.
        if (size <= 0) return "0 KB";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat(FORMAT).format(size / Math.pow(1024, digitGroups)) + " " +
            units[digitGroups];
    }
}
