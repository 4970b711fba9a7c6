/*
 * Media details attached to a Node, serializable so they are stored with cached Nodes pages. Only
 * width and height have setters; Node.getMetaData uses them to build a fallback when the field is
 * null.
 */
package nl.cyrolia.stack.android.backend.nodes;

import java.io.Serializable;

public class MetaData implements Serializable {

    private static final long serialVersionUID = 7398509498921841311L;

    private long mediaType;
    private long width;
    private long height;
    private long orientation;
    private double aspectRatio;

    public long getMediaType() {
        return mediaType;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    public long getOrientation() {
        return orientation;
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public void setHeight(long height) {
        this.height = height;
    }

}
