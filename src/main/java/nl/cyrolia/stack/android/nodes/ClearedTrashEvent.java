package nl.cyrolia.stack.android.nodes;

/**
 * Event sent when the user empties his trash
 */
public class ClearedTrashEvent
{
}
