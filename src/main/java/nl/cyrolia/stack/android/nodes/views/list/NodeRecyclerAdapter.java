/*
 * Binds the node list to a RecyclerView, in list mode or grid mode, with footer rows mixed in, and
 * handles taps and multi-select. The caller's list is held directly, so it must be changed and
 * then notified by the caller. Normal taps go to OnNodeClickListener, with a directory and a file
 * going to separate callbacks. A long press, when allowMultiSelect is set, turns on selection
 * mode; while it is on, taps toggle each node's selected flag, and every change posts a
 * SelectionModeChangedEvent on the default EventBus with the current selected count. Leaving the
 * mode by deselecting the last node triggers a full refresh, because each row hides its checkbox
 * again.
 */
package nl.cyrolia.stack.android.nodes.views.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.common.functional.FArrayList;
import nl.cyrolia.stack.android.nodes.model.Footer;
import nl.cyrolia.stack.android.nodes.model.NodeRowView;
import nl.cyrolia.stack.android.nodes.model.NodeViewType;
import nl.cyrolia.stack.android.util.formatters.Formatter;

import org.greenrobot.eventbus.EventBus;

public class NodeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The same list instance the caller passed in; getItemCount and binding read it live.
     */
    private final List<NodeRowView> nodes;
    private final ViewType viewType;
    private final OnNodeClickListener onNodeClickListener;
    private final Formatter<Node> detailsFormatter;
    private final boolean allowMultiSelect;
    /**
     * Only changes at runtime through the click handlers and through enable/disableMultiSelect.
     * Rows read it at bind time to show or hide their checkbox.
     */
    private boolean multiSelect;

    public NodeRecyclerAdapter(List<NodeRowView> nodes, ViewType viewType,
                               OnNodeClickListener onNodeClickListener, Formatter<Node> detailsFormatter,
                               boolean allowMultiSelect) {
        this.nodes = nodes;
        this.viewType = viewType;
        this.onNodeClickListener = onNodeClickListener;
        this.detailsFormatter = detailsFormatter;
        this.allowMultiSelect = allowMultiSelect;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {

        NodeViewType nodeViewType = NodeViewType.fromType(type);

        // Both modes build the same linear footer, and only node rows differ. Unknown types fall
        // back to a node row for the current mode.
        if (viewType == ViewType.LIST) {
            switch (nodeViewType) {
                case NODE:
                    return new NodeViewHolderLinearLayout(new NodeRowViewLinearLayout(viewGroup.getContext()));
                case FOOTER:
                    return new FooterListViewLinearLayout(new FooterRowViewLinearLayout(viewGroup.getContext()));
                default:
                    return new NodeViewHolderLinearLayout(new NodeRowViewLinearLayout(viewGroup.getContext()));
            }
        } else {
            switch (nodeViewType) {
                case NODE:
                    return new NodeViewHolderGridLayout(new NodeRowViewGridLayout(viewGroup.getContext()));
                case FOOTER:
                    return new FooterListViewLinearLayout(new FooterRowViewLinearLayout(viewGroup.getContext()));
                default:
                    return new NodeViewHolderGridLayout(new NodeRowViewGridLayout(viewGroup.getContext()));
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        NodeViewType typeFromNodeData = NodeViewType.fromType(holder.getItemViewType());
        NodeRowView nodeRowView = nodes.get(position);

        // The default branches bind the row but attach no click or long-click listener.
        if (viewType == ViewType.LIST) {
            switch (typeFromNodeData) {
                case NODE:
                    ((NodeViewHolderLinearLayout) holder)
                            .nodeRowViewLinearLayout.setNode(nodeRowView.getNode(), detailsFormatter, multiSelect);
                    // The listeners capture this position and this row object at bind time.
                    addClickListener(holder, nodeRowView, position);
                    addLongClickListener(holder, nodeRowView, position);
                    break;
                case FOOTER:
                    ((FooterListViewLinearLayout) holder)
                            .footerRowViewLinearLayout.setNode((Footer) nodeRowView);
                    break;
                default:
                    ((NodeViewHolderLinearLayout) holder)
                            .nodeRowViewLinearLayout.setNode(nodeRowView.getNode(), detailsFormatter, multiSelect);
            }
        } else {
            switch (typeFromNodeData) {
                case NODE:
                    ((NodeViewHolderGridLayout) holder)
                            .nodeRowViewGridLayout.setNode(nodeRowView.getNode(), multiSelect);
                    addClickListener(holder, nodeRowView, position);
                    addLongClickListener(holder, nodeRowView, position);

                    break;
                case FOOTER:
                    ((FooterListViewLinearLayout) holder)
                            .footerRowViewLinearLayout.setNode((Footer) nodeRowView);
                    break;
                default:
                    ((NodeViewHolderGridLayout) holder)
                            .nodeRowViewGridLayout.setNode(nodeRowView.getNode(), multiSelect);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end, or an empty list, is reported as a footer. Since getItemCount
        // equals nodes.size(), the binder never reaches a position past the end.
        if (nodes.isEmpty() || position >= nodes.size()) {
            return NodeViewType.FOOTER.getType();
        } else {
            return nodes.get(position).getViewType().getType();
        }
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    private void addClickListener(RecyclerView.ViewHolder holder, NodeRowView nodeRowView, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiSelect) {
                    // Tapping the only selected node clears it and leaves selection mode. The
                    // whole list is refreshed so that every row hides its checkbox, and the event
                    // then carries a count of 0.
                    if (getNumberOfSelectedNodes() == 1 && nodeRowView.getNode().isSelected()) {
                        nodeRowView.getNode().setSelected(!nodeRowView.getNode().isSelected());
                        multiSelect = false;
                        notifyDataSetChanged();
                        EventBus.getDefault().post(new SelectionModeChangedEvent(getNumberOfSelectedNodes()));
                    } else {
                        nodeRowView.getNode().setSelected(!nodeRowView.getNode().isSelected());
                        // In any other case only this row is redrawn, because the mode stays the
                        // same for the rest.
                        notifyItemChanged(position);
                        EventBus.getDefault().post(new SelectionModeChangedEvent(getNumberOfSelectedNodes()));
                    }
                } else {
                    // Outside selection mode, directories and other nodes go to separate
                    // callbacks, each with the bound position.
                    if (nodeRowView.getNode().isDir()) {
                        onNodeClickListener.onDirClicked(nodeRowView.getNode(), position);
                    } else {
                        onNodeClickListener.onNodeSelected(nodeRowView, position);
                    }
                }
            }
        });
    }

    private void addLongClickListener(RecyclerView.ViewHolder holder, NodeRowView nodeRowView, int position) {
        // Without allowMultiSelect no long-click listener is attached, so selection mode can only
        // start through enableMultiSelect.
        if (allowMultiSelect) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // There are three cases. With the mode off, the mode turns on and this node is
                    // selected, so the count becomes 1. If this node is the sole selection, the
                    // mode turns off and the count becomes 0. Otherwise this node's flag is
                    // toggled. Returning true consumes the press, so the click listener does not
                    // also fire.
                    if (!multiSelect) {
                        multiSelect = true;
                        nodeRowView.getNode().setSelected(true);
                    } else if (multiSelect && getNumberOfSelectedNodes() == 1 && nodeRowView.getNode().isSelected()) {
                        multiSelect = false;
                        nodeRowView.getNode().setSelected(false);
                    } else {
                        nodeRowView.getNode().setSelected(!nodeRowView.getNode().isSelected());
                    }
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new SelectionModeChangedEvent(getNumberOfSelectedNodes()));
                    return true;
                }
            });
        }
    }

    public int getNumberOfSelectedNodes() {
        // Scans every row on each call, so the cost grows with the list length. Both click
        // handlers call it after they change selection.
        return new FArrayList<>(nodes)
                .filter(nodeView -> nodeView.getNode().isSelected())
                .size();
    }

    public boolean isFooter(int position) {
        return NodeViewType.fromType(getItemViewType(position)) == NodeViewType.FOOTER;
    }

    public interface OnNodeClickListener {
        void onNodeSelected(NodeRowView nodeRowView, int position);

        void onDirClicked(Node node, int position);
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void enableMultiSelect() {
        // Only sets the flag: no rows are redrawn and no event is posted.
        multiSelect = true;
    }

    public void disableMultiSelect() {
        // Posts a count of 0 but leaves each node's selected flag, and the rows already bound, as
        // they are.
        multiSelect = false;
        EventBus.getDefault().post(new SelectionModeChangedEvent(0));
    }

    public List<Node> getSelectedNodes() {
        // Returns a new list built from the rows at call time. Later selection changes do not show
        // up in it.
        return new FArrayList<>(nodes)
                .map(NodeRowView::getNode)
                .filter(Node::isSelected);
    }

    public List<Node> getAllNodes() {
        return new FArrayList<>(nodes).map(NodeRowView::getNode);
    }
}
