/*
 * Shows an image node: a LazyPreviewView is the preview/progress child 0, and a centred full-size
 * StackPhotoView is child 1. Because downloadAndShowContentsImmediately returns true, setNode
 * fills the preview and starts a load right away, from the photo preview URL, with a 500 ms delay.
 * When a Uri arrives, downloadComplete loads the file into the photo view with Glide. A tap on
 * either view posts a ToggleFullScreenEvent.
 */
package nl.cyrolia.stack.android.nodes.viewer.nodeviewers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.NodeUrlHelper;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.images.StackPhotoView;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.previewandprogress.LazyPreviewView;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.previewandprogress.PreviewAndProgress;

import org.greenrobot.eventbus.EventBus;

import rx.subscriptions.CompositeSubscription;

public class ImageViewer extends BaseNodeViewer {

    private final StackPhotoView stackPhotoView;
    /**
     * Assigned by getPreviewAndProgressView during the base constructor, so it is set before
     * beforeDownload can run.
     */
    private LazyPreviewView previewView;

    public ImageViewer(Context context, CompositeSubscription compositeSubscription) {
        this(context, null, compositeSubscription);
    }

    public ImageViewer(Context context, AttributeSet attrs, CompositeSubscription compositeSubscription) {
        super(context, attrs, compositeSubscription);

        stackPhotoView = new StackPhotoView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                              ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        stackPhotoView.setLayoutParams(layoutParams);

        // Added after the base constructor's preview view, so it is child 1.
        addView(stackPhotoView);
        setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out_fast));

        stackPhotoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ToggleFullScreenEvent());
            }
        });

        // The inner photo view gets the same listener, so taps on the photo itself also toggle full screen
        stackPhotoView.getPhotoView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ToggleFullScreenEvent());
            }
        });
    }

    @Override
    protected PreviewAndProgress getPreviewAndProgressView(Context context) {
        // Runs inside super(...), before this constructor body; the reference is kept for
        // beforeDownload.
        previewView = new LazyPreviewView(context);
        return previewView;
    }

    @Override
    protected void beforeDownload(Node node) {
        previewView.update(node);
    }

    @Override
    public void downloadComplete(Node node, Uri uri) {
        cleanup();
        // Child 1 is the photo view; this holds for local copies from downloadContent as well as
        // for completed loads.
        setDisplayedChild(1);
        BitmapFactory.Options opts = new BitmapFactory.Options();

        // Loads from the Uri's file path, so the Uri must point at a local file;
        // DiskCacheStrategy.RESOURCE makes Glide cache the decoded result instead of the source
        // data.
        Glide.with(getContext())
             .load(new File(uri.getPath()))
             .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
             .into(stackPhotoView.getPhotoView());
    }

    @Override
    public void cleanup() {
    }

    @Override
    public Uri getDownloadUrl(Node node) {
        // Loads the photo preview in place of the base class's plain download URL.
        return NodeUrlHelper.INSTANCE.getPhotoPreviewUrl(getContext(), node);
    }

    @Override
    protected boolean downloadAndShowContentsImmediately(Node node) {
        return true;
    }

    @Override
    protected long getDownloadDelayInMillis() {
        // Loads start half a second later; NodeLocation applies the delay.
        return 500;
    }
}
