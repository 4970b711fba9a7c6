/*
 * Formats a node's modification time as an absolute date with a 12-hour clock: day, abbreviated
 * month, year, then hours, minutes, seconds and the AM/PM marker.
 */
package nl.cyrolia.stack.android.util.formatters;

import android.content.Context;

import java.util.Locale;

import nl.cyrolia.stack.android.backend.nodes.Node;

public class LastModifiedFormatter implements Formatter<Node> {

    private final Context context;

    public LastModifiedFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String format(Node source) {
        // Month names and the AM/PM text follow the device's default locale.
        return source.getModifiedAsDateTime().format("DD MMM YYYY hh12:mm:ss a", Locale.getDefault());
    }

}
