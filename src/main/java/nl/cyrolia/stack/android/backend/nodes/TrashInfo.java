/*
 * Records where a trashed node came from and when it was removed; it is serializable so it is
 * cached with its Node.
 */
package nl.cyrolia.stack.android.backend.nodes;

import java.io.Serializable;

public class TrashInfo implements Serializable {

    private static final long serialVersionUID = -3525470327343966447L;

    private long removedAt;
    private String originalName;
    private String originalParentPath;

    public long getRemovedAt() {
        return removedAt;
    }

    public void setRemovedAt(long removedAt) {
        this.removedAt = removedAt;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getOriginalParentPath() {
        return originalParentPath;
    }

    public void setOriginalParentPath(String originalParentPath) {
        this.originalParentPath = originalParentPath;
    }

    /**
     * Joins parent path and name with a slash: /docs and a.txt give /docs/a.txt, and a null part
     * appears as the text null.
     */
    public String getOriginalPathIncludingName() {
        return originalParentPath + "/" + originalName;
    }
}
