/*
 * Shows a node as a tappable LazyPreviewView from the view_nodeview_map layout; a tap posts a
 * sticky MapSelectedEvent for the node, then a CloseNodeViewEvent. Because
 * downloadAndShowContentsImmediately stays false, setNode starts no load, and downloadComplete
 * does nothing.
 */
package nl.cyrolia.stack.android.nodes.viewer.nodeviewers;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.UrlUtils;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.nodes.MapSelectedEvent;
import nl.cyrolia.stack.android.nodes.viewer.CloseNodeViewEvent;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.previewandprogress.LazyPreviewView;
import nl.cyrolia.stack.android.util.SuperAndroidQuery;

import org.greenrobot.eventbus.EventBus;

import rx.subscriptions.CompositeSubscription;

public class FolderViewer extends BaseNodeViewer implements NodeViewer {

    private final LazyPreviewView actualView;
    private View view;
    private SuperAndroidQuery saq;

    public FolderViewer(Context context, CompositeSubscription compositeSubscription) {
        this(context, null, compositeSubscription);
    }

    public FolderViewer(Context context, AttributeSet attrs, CompositeSubscription compositeSubscription) {
        super(context, attrs, compositeSubscription);
        // Inflating with this as root adds the layout after the base preview view, making it child
        // 1.
        view = inflate(context, R.layout.view_nodeview_map, this);

        saq = new SuperAndroidQuery(view);
        actualView = saq.id(R.id.actualView).getView(LazyPreviewView.class);
        saq = new SuperAndroidQuery(view);

        setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out_fast));
        // Shows the map layout instead of the progress view.
        setDisplayedChild(1);
    }

    @Override
    public void setNode(Node node) {
        // With the base defaults this only stores the node and runs the empty beforeDownload hook.
        super.setNode(node);

        actualView.update(node);
        actualView.setOnClickListener(v -> {
            // Sticky, so a subscriber that registers later still gets the selected node.
            EventBus.getDefault().postSticky(new MapSelectedEvent(node));
            EventBus.getDefault().post(new CloseNodeViewEvent());
        });
    }

    @Override
    public Uri getDownloadUrl(Node node) {
        String url = UrlUtils.getDownloadUrl(getContext(), node.getId());
        return Uri.parse(url);
    }

    @Override
    public void downloadComplete(Node node, Uri uri) {
    }
}
