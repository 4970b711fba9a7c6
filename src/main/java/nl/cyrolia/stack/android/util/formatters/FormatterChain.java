/*
 * Combines several formatters for the same type into one, running each on the same value in list
 * order and joining their results with a separator.
 */
package nl.cyrolia.stack.android.util.formatters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FormatterChain<T> implements Formatter<T> {

    private final List<Formatter<T>> formatters;
    private final String separator;

    /**
     * The list is copied, so later changes to the caller's list don't alter the chain; a null list
     * gives an empty chain whose format returns an empty string.
     */
    public FormatterChain(String separator, List<Formatter<T>> formatters) {
        this.separator = separator;
        if (formatters != null)
            this.formatters = new ArrayList<>(formatters);
        else
            this.formatters = Collections.emptyList();
    }

    @Override
    public String format(T source) {
        StringBuilder builder = new StringBuilder();
        for (Formatter<T> formatter : formatters) {
            builder.append(formatter.format(source));
            // E.g. results "1.5 KB" and "2 hours ago" with separator " | " build "1.5 KB | 2 hours
            // ago | " before the last separator is cut off.
            builder.append(separator);
        }
        // Strip the trailing separator, if any was appended
        if (!formatters.isEmpty())
            builder.delete(builder.length() - separator.length(), builder.length());
        return builder.toString();
    }
}
