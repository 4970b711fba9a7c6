/*
 * Keeps a RecyclerView row whose root view is cast once to NodeRowViewLinearLayout, so binding
 * code can reach it without casting again.
 */
package nl.cyrolia.stack.android.nodes.views.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class NodeViewHolderLinearLayout extends RecyclerView.ViewHolder {

    NodeRowViewLinearLayout nodeRowViewLinearLayout;

    public NodeViewHolderLinearLayout(View view) {
        super(view);
        nodeRowViewLinearLayout = (NodeRowViewLinearLayout) view;
    }
}
