/*
 * Empty event type that carries no data; subscribers match it only by class.
 */
package nl.cyrolia.stack.android.nodes;

public class RefreshNodeEvent {
	
}
