/*
 * Carries the settings of a share link: expiry, password, upload permission, description and an
 * optional token. Values are set through the constructor or through the setters.
 */
package nl.cyrolia.stack.android.backend.share;

public class ShareBody {
    private String token;
    private Long expiresAt;
    private String  password;
    private boolean allowUpload;
    private String  description;

    public ShareBody(final Long expiresAt, final String password, final boolean allowUpload, final String description) {
        this.expiresAt = expiresAt;
        this.password = password;
        this.allowUpload = allowUpload;
        this.description = description;
    }

    /**
     * Leaves every field unset: the references are null and allowUpload is false.
     */
    public ShareBody() {
    }

    public boolean isCustomShareLink() {
        // True only when a token has been set to a non-empty string. Neither constructor sets the
        // token, so only setToken can make this true.
        return token != null && !token.isEmpty();
    }


    @Override
    public String toString() {
        return "ShareBody{" +
                "expiresAt=" + expiresAt +
                ", password='" + password + '\'' +
                ", allowUpload=" + allowUpload +
                ", description=" + description +
                '}';
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public void setExpiresAt(final Long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setAllowUpload(final boolean allowUpload) {
        this.allowUpload = allowUpload;
    }

    public void setsDescription(final String description) {
        this.description = description;
    }
}
