/*
 * Lists the kinds of change applied to a node: update or delete.
 */
package nl.cyrolia.stack.android.backend.nodes.events;

public enum  NodeActionType {
    UPDATE,
    DELETE,
}
