/*
 * A file or folder entry mapped from JSON and cached by Java serialization inside Nodes. Besides
 * plain fields it carries tags that drive the favourite flag, optional trash and share details,
 * and a UI selection flag. getNodeType derives the display type from mime and dir through
 * NodeType.create.
 */
package nl.cyrolia.stack.android.backend.nodes;

import com.google.gson.annotations.SerializedName;

import hirondelle.date4j.DateTime;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import nl.cyrolia.stack.android.common.guava.Strings;

public class Node implements Serializable {

    /**
     * Kept fixed so cached files stay readable after compatible field changes; a mismatch makes
     * the cache read fail.
     */
    private static final long serialVersionUID = -3525970327343966442L;

    private String id;
    private String name;
    private String path;
    private boolean dir;
    private String parentID;
    private String mime;
    private String etag;
    private long size;
    private long childCount;
    private long modified;
    /**
     * The JSON key is metadata, in lower case.
     */
    @SerializedName("metadata")
    private MetaData metaData;
    private Set<String> tags;
    private TrashInfo trashInfo;
    private boolean selected;
    private Share share;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isDir() {
        return dir;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Never null, so callers such as NodeType.create can lower-case it without a check.
     */
    public String getMime() {
        return Strings.nullToEmpty(mime);
    }

    public String getEtag() {
        return etag;
    }

    public long getSize() {
        return size;
    }

    public long getModified() {
        return modified;
    }

    public long getChildCount() {
        return childCount;
    }

    /**
     * When metaData is null, a new MetaData is built on each call and is not stored. For example,
     * 320 and 240 give width 320, height 240 and zero for the other fields.
     */
    public MetaData getMetaData(int width, int height) {
        if (metaData != null) {
            return metaData;
        } else {
            MetaData m = new MetaData();
            m.setWidth(width);
            m.setHeight(height);
            return m;
        }
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean isFavorite() {
        // Exact, case-sensitive match on the tag Favorite.
        return !tags.isEmpty() && tags.contains("Favorite");
    }

    /**
     * Edits the tag set in place; adding the tag twice has no extra effect because it is a set.
     */
    public void setFavorite(boolean fav) {
        if (fav) {
            tags.add("Favorite");
        } else {
            tags.remove("Favorite");
        }
    }

    public TrashInfo getTrashInfo() {
        return trashInfo;
    }

    public void setTrashInfo(TrashInfo trashInfo) {
        this.trashInfo = trashInfo;
    }

    public NodeType getNodeType() {
        return NodeType.create(this);
    }

    public String getParentID() {
        return parentID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDir(boolean dir) {
        this.dir = dir;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public void setChildCount(long childCount) {
        this.childCount = childCount;
    }

    /**
     * Merges into the existing set rather than replacing it, so earlier tags stay and duplicates
     * collapse.
     */
    public void setTags(List<String> tags) {
        if (this.tags == null) {
            this.tags = new HashSet<>();
        }
        this.tags.addAll(tags);
    }

    public void setMetaData(MetaData metaData) {
        this.metaData = metaData;
    }

    /**
     * Rendered in the device default time zone; for example, 1,500,000,000 seconds becomes
     * 1,500,000,000,000 ms.
     */
    public DateTime getModifiedAsDateTime() {
        // modified is in seconds, so convert to ms
        return DateTime.forInstant(modified * 1000, TimeZone.getDefault());
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Shared exactly when a share object is present.
     */
    public boolean isShared() {
        return share != null;
    }

    public Share getShare() {
        return share;
    }

    /**
     * Only id and name are included.
     */
    @Override
    public String toString() {
        return "Node{" +
                "id=" + id +
                ", name='" + name +
                '\'' +
                '}';
    }
}
