/*
 * Maps each node listing to its API path, an optional media filter and a numeric id; fromId turns
 * an id back into a Type and falls back to NODES for an unknown id, so fromId(9) gives NODES.
 */
package nl.cyrolia.stack.android.nodes

enum class Type(val path: String, val id: Int) {
    NODES("nodes", 0), FAVORITES("tags/${CommonTags.FAVORITES}/nodes", 1), SHARES("shares", 2), TRASH("nodes", 3), PHOTOS("nodes", 4), SETTINGS("", 5);

    fun getPath(parentId: String?) = when (this) {
        NODES -> path
        // At the top level, FAVORITES lists through its tag path, "tags/Favorite/nodes"; inside a
        // folder, that is with a non-null parentId, it uses the plain "nodes" path instead.
        FAVORITES -> if (parentId == null) {
            path
        } else {
            NODES.path
        }
        SHARES -> path
        PHOTOS -> path
        TRASH -> path
        SETTINGS -> path
    }

    val mediaType: String?
        get() = when (this) {
            PHOTOS -> "image"
            else -> null
        }

    companion object {
        fun fromId(id: Int) = values().firstOrNull { it.id == id } ?: NODES
    }
}
