/*
 * Two layout modes for the node list that flip into each other through toggle() and each install a
 * matching layout manager on a RecyclerView. LIST uses a vertical linear layout. GRID uses a
 * four-column grid and asks the adapter, for each position, whether that row is a footer. Each
 * constant also carries a string resource id, read back through getStringResource().
 */
package nl.cyrolia.stack.android.nodes.views.list;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.cyrolia.stack.R;

public enum ViewType {

    LIST(R.string.files_grid_view) {
        @Override
        public ViewType toggle() {
            return ViewType.GRID;
        }

        @Override
        public void applyLayoutManager(RecyclerView recyclerView, final NodeRecyclerAdapter nodeRecyclerAdapter) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        }
    },

    GRID(R.string.files_list_view) {
        @Override
        public ViewType toggle() {
            return ViewType.LIST;
        }

        @Override
        public void applyLayoutManager(RecyclerView recyclerView, final NodeRecyclerAdapter adapter) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), 4);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: a footer position takes all 4 spans, so it sits alone on a
                    // full-width row, while every other item takes 1, giving four items per row.
                    // This 4 must match the span count passed to the GridLayoutManager above.
                    return adapter.isFooter(position) ? 4 : 1;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    };

    private final int resourceId;

    private ViewType(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getStringResource() {
        return resourceId;
    }

    /**
     * Each constant returns the other one, so calling toggle twice gives back the starting value.
     */
    public abstract ViewType toggle();

    public abstract void applyLayoutManager(RecyclerView recyclerView, final NodeRecyclerAdapter nodeRecyclerAdapter);
}
