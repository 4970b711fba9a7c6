/*
 * Opens ViewNodeActivity on the chosen row. The rows are reduced to their nodes and placed in a
 * static field, while the position and request parameters travel as intent extras.
 */
package nl.cyrolia.stack.android.nodes.views.selection;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import nl.cyrolia.stack.android.common.functional.FArrayList;
import nl.cyrolia.stack.android.nodes.model.NodeRow;
import nl.cyrolia.stack.android.nodes.viewer.NodeRequestParams;
import nl.cyrolia.stack.android.nodes.viewer.ViewNodeActivity;

class InAppSelectionHandler implements NodeSelectionHandler {

    @Override
    public void handle(final Context context, final List<NodeRow> rows, final int position, final NodeRequestParams params) {
        final Intent intent = new Intent(context, ViewNodeActivity.class);
        // The node list goes through a static field rather than the intent and is assigned before
        // startActivity is called; each call replaces the list left by the previous one.
        ViewNodeActivity.nodes = new FArrayList<>(rows).map(NodeRow::getNode);
        intent.putExtra("nl.cyrolia.stack.Position", position);
        intent.putExtra("nl.cyrolia.stack.Page", params);
        context.startActivity(intent);
    }
}
