package nl.cyrolia.stack.android.backend.nodes.trash;

/**
 * Body for restoring a node from the trash; path is the node's original full path, including its
 * name.
 */
public class RestoreNodeBody {
    private final String path;

    public RestoreNodeBody(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
