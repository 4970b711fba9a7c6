/*
 * An immutable event saying whether the upload to select is a video or an image; the type is fixed
 * at construction.
 */
package nl.cyrolia.stack.android.settings;

public class SelectUploadEvent {

    private final Type type;

    public SelectUploadEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        VIDEO,
        IMAGE
    }

}
