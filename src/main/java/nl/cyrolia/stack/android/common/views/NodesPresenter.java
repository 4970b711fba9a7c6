/*
 * Fills a NodesView's list from pages of NodeRow results and switches it between layouts, working
 * directly on the view's shared nodes list, adapter, mapState and itemDecoration. Page 0 builds
 * the adapter and layout manager, and optionally restores a saved scroll state. Later pages reuse
 * that adapter and rely on the footer row being last, so page 0 must be rendered first. Switching
 * layouts saves the new layout to preferences and rebuilds the adapter over the same rows.
 */
package nl.cyrolia.stack.android.common.views;

import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.cyrolia.stack.android.backend.nodes.Nodes;
import nl.cyrolia.stack.android.nodes.model.Footer;
import nl.cyrolia.stack.android.nodes.model.NodeRow;
import nl.cyrolia.stack.android.nodes.model.NodeRowView;
import nl.cyrolia.stack.android.nodes.views.list.NodeRecyclerAdapter;
import nl.cyrolia.stack.android.nodes.views.list.ViewType;
import nl.cyrolia.stack.android.util.preferences.ViewPreferences;

public class NodesPresenter {

    private final NodesView nodesView;
    private final boolean allowMultiSelect;

    public NodesPresenter(final NodesView nodesView, final boolean allowMultiSelect) {
        this.nodesView = nodesView;
        this.allowMultiSelect = allowMultiSelect;
    }

    /**
     * Only an empty first page shows the empty view. An empty later page still goes through
     * renderSubsequentPage, which puts back just the footer.
     */
    void renderNodes(final Nodes nodes, final List<NodeRow> ids, final Parcelable parcelable, final int page, final Boolean multi) {
        if (page == 0 && ids.isEmpty()) {
            nodesView.emptyView.setVisibility(View.VISIBLE);
            nodesView.filesRecyclerView.setVisibility(View.GONE);
        } else {
            nodesView.emptyView.setVisibility(View.GONE);
            nodesView.filesRecyclerView.setVisibility(View.VISIBLE);

            if (page == 0) {
                renderInitialPage(nodes, ids, parcelable, multi);
            } else {
                renderSubsequentPage(nodes, ids);
            }
        }
    }

    /**
     * Rows are appended to whatever nodesView.nodes already holds. A footer carrying the total
     * count is always kept as the last row.
     */
    private void renderInitialPage(final Nodes nodes, final List<NodeRow> ids, final Parcelable parcelable, final Boolean multi) {
        nodesView.nodes.addAll(ids);
        nodesView.nodes.add(new Footer(nodes.getTotal()));

        nodesView.adapter = new NodeRecyclerAdapter(nodesView.nodes,
                nodesView.mapState.getMapState(nodesView.getType()).getLayout(),
                nodesView,
                nodesView.detailsFormatter,
                allowMultiSelect);

        if (multi) {
            nodesView.adapter.enableMultiSelect();
        }

        // The layout manager is applied before the adapter is attached, and the saved state is
        // restored afterwards so it lands on the new layout manager.
        nodesView.mapState.getMapState(nodesView.getType()).getLayout().applyLayoutManager(nodesView.filesRecyclerView, nodesView.adapter);
        nodesView.filesRecyclerView.setAdapter(nodesView.adapter);

        if (parcelable != null) {
            nodesView.filesRecyclerView.getLayoutManager().onRestoreInstanceState(parcelable);
        }

        // Dividers only make sense between rows, so they are drawn only in LIST layout.
        nodesView.itemDecoration.setEnable(nodesView.mapState.getLayout() == ViewType.LIST);
    }

    private void renderSubsequentPage(final Nodes nodes, final List<NodeRow> ids) {
        // Drop the footer row; it is added again after the new page.
        nodesView.nodes.remove(nodesView.nodes.size() - 1);

        // Indexes the rows already shown by node id, after the footer is gone, so each incoming id
        // is matched in one lookup.
        final Map<String, NodeRowView> nodesSet = new HashMap<>(ids.size());
        for (final NodeRowView item : nodesView.nodes) {
            nodesSet.put(item.getNode().getId(), item);
        }

        // With existing rows a, b, c and a new page c, d, the old c is removed and the new c is
        // appended, giving a, b, c, d, footer.
        final List<NodeRowView> duplicates = new ArrayList<>(ids.size());
        for (final NodeRow item : ids) {
            if (nodesSet.containsKey(item.getNode().getId())) {
                duplicates.add(nodesSet.get(item.getNode().getId()));
            }
        }
        nodesView.nodes.removeAll(duplicates);

        nodesView.nodes.addAll(ids);
        nodesView.nodes.add(new Footer(nodes.getTotal()));
        // Rows were removed and added at scattered positions, so the whole data set is reported as
        // changed.
        nodesView.adapter.notifyDataSetChanged();
    }

    public ViewType toggleView() {
        nodesView.mapState.setLayout(nodesView.mapState.getLayout().toggle());
        // The layout choice is stored per parent id of the current level, so each folder keeps its
        // own layout.
        ViewPreferences.setMapState(nodesView.getCurrentLevelParentId().get(), nodesView.mapState);

        // Selection is cleared first because the rebuilt adapter is not put into multi-select mode
        // here.
        nodesView.removeSelectedStateFromNodes();

        nodesView.adapter = new NodeRecyclerAdapter(nodesView.nodes,
                nodesView.mapState.getLayout(),
                nodesView,
                nodesView.detailsFormatter,
                allowMultiSelect);

        // As on the first page, the layout manager is applied before the adapter is set, and
        // dividers follow the new layout.
        nodesView.mapState.getLayout().applyLayoutManager(nodesView.filesRecyclerView, nodesView.adapter);
        nodesView.filesRecyclerView.setAdapter(nodesView.adapter);
        nodesView.itemDecoration.setEnable(nodesView.mapState.getLayout() == ViewType.LIST);

        return nodesView.mapState.getLayout();
    }

}
