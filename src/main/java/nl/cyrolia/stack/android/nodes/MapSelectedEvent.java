/*
 * Event carrying the node of the selected map, set once at construction, with only a getter.
 */
package nl.cyrolia.stack.android.nodes;

import nl.cyrolia.stack.android.backend.nodes.Node;

public class MapSelectedEvent
{
    private Node node;

    public MapSelectedEvent( Node node )
    {
        this.node = node;
    }

    public Node getNode()
    {
        return node;
    }
}
