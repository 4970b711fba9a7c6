/*
 * An event without data, posted to ask for the node viewer to close.
 */
package nl.cyrolia.stack.android.nodes.viewer;

public class CloseNodeViewEvent {
    public CloseNodeViewEvent() {
    }
}
