/*
 * Holds a node's new path and optional modification time for an update request.
 */
package nl.cyrolia.stack.android.backend.nodes.put;

public class PutNodeRequestBody {
    private String path;
    private Long modified;

    public PutNodeRequestBody(final String path, final Long modified) {
        this.path = path;
        this.modified = modified;
    }

}
