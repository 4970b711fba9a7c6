/*
 * Shows a text node: a LazyPreviewView is the preview, and the node_viewer_textfile layout is the
 * content child. Tapping the preview runs downloadContent. With the Uri, downloadComplete reads
 * the file through TextFileObservable off the main thread and sets the text on the main thread.
 * Tapping the text posts a ToggleFullScreenEvent.
 */
package nl.cyrolia.stack.android.nodes.viewer.nodeviewers;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.previewandprogress.LazyPreviewView;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.previewandprogress.PreviewAndProgress;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class TextFileViewer extends BaseNodeViewer implements NodeViewer {

    private LazyPreviewView previewView;
    private TextView contents;

    public TextFileViewer(Context context, CompositeSubscription compositeSubscription) {
        this(context, null, compositeSubscription);
    }

    public TextFileViewer(Context context, AttributeSet attrs, CompositeSubscription compositeSubscription) {
        super(context, attrs, compositeSubscription);

        // Inflating with this as root adds the layout after the preview, so it is the child 1 that
        // downloadContent and updateView switch to.
        View view = LayoutInflater.from(context)
                                  .inflate(R.layout.node_viewer_textfile, this);
        contents = (TextView) view.findViewById(R.id.contents);
        contents.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ToggleFullScreenEvent());
            }
        });
    }

    @Override
    protected PreviewAndProgress getPreviewAndProgressView(Context context) {
        previewView = new LazyPreviewView(context);
        return previewView;
    }

    @Override
    protected void beforeDownload(Node node) {
        previewView.update(node);
        previewView.setOnClickListener(v -> downloadContent(node));
    }

    @Override
    public void downloadComplete(Node node, Uri uri) {
        // Added to the shared composite, so the read is cancelled together with the viewer's other
        // work; a failed read is logged and shown as a long toast, and the text stays as it was.
        compositeSubscription.add(
                new TextFileObservable(getContext())
                        .getTextFileObservable(uri)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(contents::setText, e -> {
                            Timber.e(e, "File could not be reached");
                            Toast.makeText(getContext(), "File could not be found", Toast.LENGTH_LONG)
                                 .show();
                        }));
    }
}
