/*
 * Shows a node's size in readable units by handing it to a DiskSizeFormatter.
 */
package nl.cyrolia.stack.android.util.formatters;

import nl.cyrolia.stack.android.backend.nodes.Node;

public class SizeFormatter implements Formatter<Node> {

    /**
     * One instance is shared by all SizeFormatters; DiskSizeFormatter has no instance fields, so
     * sharing it carries no state between calls.
     */
    private static DiskSizeFormatter diskSizeFormatter = new DiskSizeFormatter();

    public SizeFormatter() {
    }

    @Override
    public String format(Node source) {
        return diskSizeFormatter.format(source.getSize());
    }

}
