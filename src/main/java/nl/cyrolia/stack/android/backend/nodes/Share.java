package nl.cyrolia.stack.android.backend.nodes;

import java.io.Serializable;

/**
 * The public share link of a node, as sent inside the node JSON. Serialized with the node into
 * the node cache, so serialVersionUID must stay fixed.
 */
public class Share implements Serializable {

    private static final long serialVersionUID = 4417923581120338515L;

    private String token;
    /**
     * Unix seconds; null when the share does not expire.
     */
    private Long expiresAt;
    private boolean allowUpload;
    private boolean hasPassword;
    private String description;

    public String getToken() {
        return token;
    }

    public Long getExpiresAt() {
        return expiresAt;
    }

    public boolean isAllowUpload() {
        return allowUpload;
    }

    public boolean isHasPassword() {
        return hasPassword;
    }

    public String getDescription() {
        return description;
    }

    public boolean hasExpiration() {
        return expiresAt != null && expiresAt > 0;
    }

    public boolean hasDescription() {
        return description != null && !description.isEmpty();
    }
}
