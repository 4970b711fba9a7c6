/*
 * Keeps the folder path the user has browsed into as a stack of entries, each holding a folder
 * node and the list scroll state from before entering it. The top entry is the current folder, and
 * an empty stack means the root level, where answers come from the shown rows or the backend.
 */
package nl.cyrolia.stack.android.common.views;

import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;
import java.util.Stack;

import nl.cyrolia.stack.android.backend.StackApi;
import nl.cyrolia.stack.android.backend.StackApiFactory;
import nl.cyrolia.stack.android.backend.newfolder.ParentIdRetriever;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.common.guava.Optional;
import nl.cyrolia.stack.android.nodes.model.NodeRowView;

public class NodesViewBrowseState extends Stack<NodesViewBrowseState.BrowseStateEntry> {

    private static final long serialVersionUID = -8795677103485595711L;

    public static final String KEY_LAYOUT_MANAGER = "layoutManager";

    /**
     * Returns an empty string at the root level, otherwise the top folder's name.
     */
    public String getCurrentFolderName() {
        if (!isEmpty()) {
            return peek().getNode().getName();
        } else {
            return "";
        }
    }

    public Optional<String> getCurrentLevelParentId(List<NodeRowView> nodeRows) {
        if (isEmpty()) {
            if (!nodeRows.isEmpty()) {
                // At the root, the first shown row's parent is the current level.
                return Optional.of(nodeRows.get(0).getNode().getParentID());
            }
            StackApi stackApi = StackApiFactory.getInstance().getStackApi();
            // With no rows to ask, the root id is fetched from the backend, blocking the caller
            // until one value arrives.
            return Optional.of(ParentIdRetriever.getParentId(stackApi, Optional.absent()).toBlocking().single());
        }

        return Optional.of(peek().getNode().getId());
    }

    public Optional<String> getCurrentLevelPath(List<NodeRowView> nodeRows) {
        if (isEmpty()) {
            if (!nodeRows.isEmpty()) {
                // At the root with rows shown, the path is the fixed "files".
                return Optional.of("files");
            }
            return Optional.absent();
        }

        return Optional.of(peek().getNode().getPath());
    }

    public static class BrowseStateEntry implements Serializable {

        private static final long serialVersionUID = -1969287078409606488L;

        private final Node node;
        /**
         * Transient, so it is null after deserialization and going back then restores no scroll
         * position.
         */
        private final transient Parcelable layoutManagerState;

        public BrowseStateEntry(final Node node, final Parcelable layoutManagerState) {
            this.node = node;
            this.layoutManagerState = layoutManagerState;
        }

        public Node getNode() {
            return node;
        }

        public Parcelable getLayoutManagerState() {
            return layoutManagerState;
        }
    }
}
