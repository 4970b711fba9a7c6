/*
 * RecyclerView adapter that shows each node in a full-size viewer of its own type. getItemViewType
 * returns the node type's index, and onCreateViewHolder turns that index back into a viewer.
 * Viewers are registered with EventBus while bound or attached and unregistered on detach.
 * Attaching a viewer starts its download while its first child is still shown and posts the node's
 * name for the toolbar. cleanup releases the viewers still on screen.
 */
package nl.cyrolia.stack.android.nodes.viewer;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.backend.nodes.NodeType;
import nl.cyrolia.stack.android.common.views.UpdateToolbarEvent;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.BaseNodeViewer;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.ToggleFullScreenEvent;

import org.greenrobot.eventbus.EventBus;

import rx.subscriptions.CompositeSubscription;

public class RecyclerViewViewersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Node> nodes;
    private final CompositeSubscription compositeSubscription;
    public RecyclerViewViewersAdapter(List<Node> nodes, CompositeSubscription compositeSubscription) {
        this.nodes = nodes;
        this.compositeSubscription = compositeSubscription;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the index returned by getItemViewType, so every holder's viewer matches its
        // node's type.
        NodeType nodeType = NodeType.fromIndex(viewType);
        BaseNodeViewer viewer = nodeType.createViewer(parent.getContext(), compositeSubscription);
        // Each viewer fills the whole RecyclerView.
        viewer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // IMAGE, PDF, TEXT_FILE, MOVIE and DIR get their own holder classes; every other type uses
        // OpenWithViewHolder.
        switch (nodeType) {
            case IMAGE:
                return new ImageViewHolder(viewer);
            case PDF:
                return new PdfViewHolder(viewer);
            case TEXT_FILE:
                return new TextFileViewHolder(viewer);
            case MOVIE:
                return new MovieViewHolder(viewer);
            case DIR:
                return new FolderViewHolder(viewer);
            default:
                return new OpenWithViewHolder(viewer);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Node node = nodes.get(position);

        // EventBus rejects a subscriber that is already registered, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(holder.itemView)) {
            EventBus.getDefault().register(holder.itemView);
        }
        ((BaseNodeViewer) holder.itemView).setNode(node);
        // Binding a node whose type forces full screen off posts that request straight away.
        if (node.getNodeType().isForceDisableFullScreen()) {
            EventBus.getDefault().post(new ToggleFullScreenEvent(true));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The node type index doubles as the view type that onCreateViewHolder decodes.
        return nodes.get(position).getNodeType().getIndex();
    }

    public void cleanup(RecyclerView recyclerView) {
        // Only the children currently attached are cleaned up; recycled or pooled viewers are not
        // reached here.
        for (int i = 0, l = recyclerView.getChildCount(); i < l; i++) {
            View view = recyclerView.getChildAt(i);
            if (view instanceof BaseNodeViewer) {
                BaseNodeViewer nodeViewer = (BaseNodeViewer) view;
                nodeViewer.cleanup();
                nodeViewer.cancelDownload();
                EventBus.getDefault().unregister(view);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // The view is registered again when it is next attached or bound.
        EventBus.getDefault().unregister(holder.itemView);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((BaseNodeViewer) holder.itemView).cancelDownload();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (!EventBus.getDefault().isRegistered(holder.itemView)) {
            EventBus.getDefault().register(holder.itemView);
        }
        // The node comes from the holder's current adapter position.
        Node node = nodes.get(holder.getAdapterPosition());
        BaseNodeViewer nodeViewer = (BaseNodeViewer) holder.itemView;
        // Only start the download while the first child (the preview) is still shown
        if (nodeViewer.getDisplayedChild() == 0) {
            nodeViewer.initiateDownloadContent(node);
        }
        // Tells the toolbar to show the name of the node just attached.
        EventBus.getDefault().post(new UpdateToolbarEvent(node.getName()));
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    /**
     * The holder classes add nothing and differ only by class; onCreateViewHolder picks one by
     * node type.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class PdfViewHolder extends RecyclerView.ViewHolder {
        public PdfViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class TextFileViewHolder extends RecyclerView.ViewHolder {
        public TextFileViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class MovieViewHolder extends RecyclerView.ViewHolder {
        public MovieViewHolder(View itemView) {
            super(itemView);
        }
    }
    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public FolderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class OpenWithViewHolder extends RecyclerView.ViewHolder {
        public OpenWithViewHolder(View itemView) {
            super(itemView);
        }
    }
}
