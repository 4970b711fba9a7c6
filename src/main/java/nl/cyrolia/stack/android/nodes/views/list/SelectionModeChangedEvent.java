/*
 * Immutable value carrying a count of selected nodes, stored exactly as given with no range check.
 */
package nl.cyrolia.stack.android.nodes.views.list;

public final class SelectionModeChangedEvent {

    private final int numberOfSelectedNodes;

    public SelectionModeChangedEvent(int numberOfSelectedNodes) {
        this.numberOfSelectedNodes = numberOfSelectedNodes;
    }

    public int getNumberOfSelectedNodes() {
        return numberOfSelectedNodes;
    }
}
