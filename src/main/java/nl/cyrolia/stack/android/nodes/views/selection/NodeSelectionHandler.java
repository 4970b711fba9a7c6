/*
 * Strategy for reacting to a picked node row, given the full row list, the index that was chosen
 * and the request parameters.
 */
package nl.cyrolia.stack.android.nodes.views.selection;

import android.content.Context;

import java.util.List;

import nl.cyrolia.stack.android.nodes.model.NodeRow;
import nl.cyrolia.stack.android.nodes.viewer.NodeRequestParams;

public interface NodeSelectionHandler {

    void handle(Context context, List<NodeRow> nodeRows, int position, NodeRequestParams params);

}
