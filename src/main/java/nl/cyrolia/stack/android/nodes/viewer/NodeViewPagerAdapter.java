/*
 * Pages through a list of nodes, with one viewer per page. Each page is a FrameLayout wrapping a
 * viewer made by the node's type. Both are cached by position in two sparse arrays while the page
 * is alive, and each viewer is registered with EventBus for that time. setCurrentItem pauses the
 * neighbouring viewers and asks the SwipeCallback for the next page when the user nears the end of
 * a full page. destroyItem reverses everything instantiateItem set up.
 */
package nl.cyrolia.stack.android.nodes.viewer;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.BaseNodeViewer;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.NodeViewer;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.ToggleFullScreenEvent;

import org.greenrobot.eventbus.EventBus;

import rx.subscriptions.CompositeSubscription;

public class NodeViewPagerAdapter extends PagerAdapter {

    /**
     * How many positions from the end of the list trigger loading the next page.
     */
    private static final int NEW_DATA_THRESHOLD = 3;

    private final List<Node> nodes;
    private final Context context;
    private final CompositeSubscription compositeSubscription;
    /**
     * Both arrays are keyed by adapter position and hold only pages currently instantiated.
     */
    private final SparseArray<FrameLayout> views = new SparseArray<>();
    private final SparseArray<NodeViewer> viewers = new SparseArray<>();
    /**
     * Must be set before setCurrentItem can reach the load-more branch, because it is called
     * without a null check.
     */
    private SwipeCallback swipeCallback;
    private ViewInstantiatedListener viewInstantiatedListener;
    private int currentPage;

    public NodeViewPagerAdapter(List<Node> nodes, Context context, CompositeSubscription compositeSubscription, int currentItem, int currentPage) {
        this.nodes = nodes;
        this.context = context;
        this.compositeSubscription = compositeSubscription;
        this.currentPage = currentPage;
    }

    public void setSwipeCallback(SwipeCallback swipeCallback) {
        this.swipeCallback = swipeCallback;
    }

    /**
     * The two neighbouring viewers are paused so that only the page being shown keeps playing.
     */
    public void setCurrentItem(int newPosition) {
        if (viewers.get(newPosition - 1) != null) {
            viewers.get(newPosition - 1).pause();
        }
        if (viewers.get(newPosition + 1) != null) {
            viewers.get(newPosition + 1).pause();
        }
        // Pages hold 50 nodes: with currentPage 1 and 100 nodes, position 98 gives 98 + 3 = 101 >
        // 100, so page 2 is requested; a short last page, such as 120 nodes, stops further loads.
        if (newPosition + NEW_DATA_THRESHOLD > nodes.size() && nodes.size() == (currentPage + 1) * 50) {
            swipeCallback.loadMoreData(currentPage + 1);
        }
    }

    public void setViewInstantiatedListener(ViewInstantiatedListener viewInstantiatedListener) {
        this.viewInstantiatedListener = viewInstantiatedListener;
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseNodeViewer content = null;
        Node node = nodes.get(position);
        // A cached container is reused as it is; a new viewer is built only when none is cached.
        FrameLayout containerView = views.get(position);
        if (containerView == null) {
            containerView = new FrameLayout(context);
            views.put(position, containerView);
            containerView.removeAllViews();

            content = node.getNodeType().createViewer(context, compositeSubscription);
            viewers.put(position, content);
            // The viewer gets EventBus events until destroyItem unregisters it.
            EventBus.getDefault().register(content);
            if (node.getNodeType().isForceDisableFullScreen()) {
                // Node types that force full screen off post the event as soon as their viewer is
                // built.
                EventBus.getDefault().post(new ToggleFullScreenEvent(true));
            }
            View view = (View) content;
            // For these types a tap on the viewer toggles full screen through EventBus.
            if (node.getNodeType().isToggleFullscreenOnClick()) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new ToggleFullScreenEvent());
                    }
                });
            }
            containerView.addView(view);
        }
        ((BaseNodeViewer) containerView.getChildAt(0)).setNode(node);
        container.addView(containerView);

        // The listener fires once and is then dropped; content is null here when the container
        // came from the cache.
        if (viewInstantiatedListener != null) {
            viewInstantiatedListener.viewInstantiated(content);
            viewInstantiatedListener = null;
        }

        return containerView;
    }

    /**
     * Downloads again only when a viewer exists for the position and it is not showing its
     * preview.
     */
    public void refreshNodeAt(int position) {
        NodeViewer nodeViewer = viewers.get(position);
        if (nodeViewer != null && !nodeViewer.isPreviewDisplayed()) {
            nodeViewer.downloadContent(getNode(position));
        }
    }

    public Node getNode(int position) {
        // Positions past the end return null instead of throwing.
        if (position < nodes.size()) {
            return nodes.get(position);
        }
        return null;
    }

    public NodeViewer getNodeViewer(int position) {
        if (position < nodes.size()) {
            // Null for positions past the end, and also for positions that have no live viewer.
            return viewers.get(position);
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The download is cancelled and the viewer cleaned up before it is unregistered and
        // dropped from the cache.
        views.remove(position);
        if (viewers.get(position) != null) {
            viewers.get(position).cancelDownload();
            viewers.get(position).cleanup();
            EventBus.getDefault().unregister(viewers.get(position));
            viewers.remove(position);
        }
        container.removeView((View) object);
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Called with the next page index when the user swipes near the end of the loaded nodes.
     */
    public interface SwipeCallback {
        void loadMoreData(int nextPage);
    }
}
