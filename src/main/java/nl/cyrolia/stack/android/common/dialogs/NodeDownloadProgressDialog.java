/*
 * Shows a download progress bar driven by DownloadProgressEvent posts on the default EventBus, or
 * by direct updateProgress(int) calls. onCreateDialog finds the bar. The bus subscription lasts
 * only from onResume to onPause, so events arrive only after the view exists and while the dialog
 * is resumed. Cancel only dismisses the dialog.
 */
package nl.cyrolia.stack.android.common.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.downloads.DownloadProgressEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NodeDownloadProgressDialog extends DialogFragment {


    private final static String NODE_ARGUMENT = "argumentNode";

    private Node node;

    private ProgressBar progress;

    public static NodeDownloadProgressDialog newInstance(Node node) {

        NodeDownloadProgressDialog frag = new NodeDownloadProgressDialog();
        Bundle args = new Bundle();
        args.putSerializable(NODE_ARGUMENT, node);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause keeps the bus from calling into a paused
        // or destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);

        super.onPause();
    }

    @Subscribe
    public void updateProgress(DownloadProgressEvent event) {
        // With EventBus's default thread mode, this runs on the thread that posted the event.
        progress.setProgress(event.getDownloadProgress().getProgress());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        node = (Node) getArguments().getSerializable(NODE_ARGUMENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);

        builder.setTitle(R.string.download_notification_title);

        // Inflated with a null parent because an AlertDialog view has no container yet.
        View view = getActivity().getLayoutInflater().inflate(R.layout.download_progressbar, null);

        progress = view.findViewById(R.id.downloadProgress);

        builder.setView(view)
                .setNegativeButton(R.string.cancel, (dialog, id) -> dismissAllowingStateLoss());

        return builder.create();
    }

    /**
     * Valid only after onCreateDialog has set progress; before that, progress is null and the call
     * throws NullPointerException.
     */
    public void updateProgress(int percentage) {
        progress.setProgress(percentage);
    }
}
