package nl.cyrolia.stack.android.backend.nodes.events;

/**
 * One change to a node, from the node-events listing or the event stream. type is "update" or
 * "delete"; newId is the id of the node after the change and null when it no longer exists.
 */
public class NodeEvent {

    public static final String TYPE_UPDATE = "update";
    public static final String TYPE_DELETE = "delete";

    private Long newId;
    private String path;
    /**
     * Unix seconds.
     */
    private long time;
    private String type;

    public Long getNewId() {
        return newId;
    }

    public String getPath() {
        return path;
    }

    public long getTime() {
        return time;
    }

    public boolean isDeleteEvent() {
        return TYPE_DELETE.equals(type);
    }

    public boolean isUpdateEvent() {
        return TYPE_UPDATE.equals(type);
    }
}
