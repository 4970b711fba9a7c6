/*
 * Immutable value that pairs a numeric parent id with a new directory's name. Equality and hashing
 * use both fields, so two bodies with the same parent and name compare equal.
 */
package nl.cyrolia.stack.android.backend.directories;

import java.util.Objects;

public class CreateDirectoryBody {
    private final Long parentId;
    private final String name;

    public CreateDirectoryBody(final String parentId, final String name) {
        // Parses eagerly, so a null or non-numeric parentId throws NumberFormatException here.
        this.parentId = Long.parseLong(parentId);
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CreateDirectoryBody that = (CreateDirectoryBody) o;
        return Objects.equals(parentId, that.parentId) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parentId, name);
    }

    public Long getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }
}
