/*
 * Describes one media item for instant upload: its fixed type, its content uri, its display name
 * and, once set, the date it was added.
 */
package nl.cyrolia.stack.android.instantupload;

import android.net.Uri;

import hirondelle.date4j.DateTime;

public class Media {

    private final MediaType type;
    private Uri contentUri;
    /**
     * The constructor leaves this unset, so it stays null until setDateAdded is called.
     */
    private transient DateTime dateAdded;
    private String displayName;

    public Media(final MediaType type, final Uri contentUri, final String displayName) {
        this.type = type;
        this.contentUri = contentUri;
        this.displayName = displayName;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public void setContentUri(final Uri contentUri) {
        this.contentUri = contentUri;
    }

    public DateTime getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(final DateTime dateAdded) {
        this.dateAdded = dateAdded;
    }

    public MediaType getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    /**
     * Equality uses only the content uri and the type, so two items that differ just in display
     * name or date added are equal; hashCode follows the same two fields.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Media media = (Media) o;

        if (contentUri != null ? !contentUri.equals(media.contentUri) : media.contentUri != null) {
            return false;
        }
        return type == media.type;

    }

    @Override
    public int hashCode() {
        // Combines the two fields with the usual 31 multiplier, and a null field contributes 0.
        int result = contentUri != null ? contentUri.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Media{" +
                "contentUri=" + contentUri +
                ", type=" + type +
                ", dateAdded=" + dateAdded +
                ", displayName=" + displayName +
                '}';
    }
}
