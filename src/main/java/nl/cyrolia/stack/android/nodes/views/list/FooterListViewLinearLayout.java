/*
 * RecyclerView holder for the footer row. The constructor casts its view, so it must be given a
 * FooterRowViewLinearLayout or a ClassCastException is thrown.
 */
package nl.cyrolia.stack.android.nodes.views.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FooterListViewLinearLayout extends RecyclerView.ViewHolder {

    FooterRowViewLinearLayout footerRowViewLinearLayout;

    public FooterListViewLinearLayout(View view) {
        super(view);
        footerRowViewLinearLayout = (FooterRowViewLinearLayout) view;
    }
}
