/*
 * Empty event posted through EventBus after copy, move and offline removal.
 */
package nl.cyrolia.stack.android.nodes;

public class RefreshNodesEvent {

}
