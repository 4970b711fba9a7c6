/*
 * RecyclerView holder for grid node rows. It casts its view to NodeRowViewGridLayout so the
 * adapter can bind to it directly.
 */
package nl.cyrolia.stack.android.nodes.views.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class NodeViewHolderGridLayout extends RecyclerView.ViewHolder {

    NodeRowViewGridLayout nodeRowViewGridLayout;

    public NodeViewHolderGridLayout(View view) {
        super(view);
        nodeRowViewGridLayout = (NodeRowViewGridLayout) view;
    }

}
