/*
 * Holds the destination path sent in the body of a node copy request.
 */
package nl.cyrolia.stack.android.backend.nodes.copy;

public class CopyNodeRequestBody {
    private final String path;

    public CopyNodeRequestBody(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }
}
