/*
 * Shows a progress dialog for a node's download and turns each progress update into an optional
 * URI, dismissing the dialog once the download reports completion. Subclasses open the dialog
 * first and then pass every progress emission through the update method.
 */
package nl.cyrolia.stack.android.common.menu;

import android.content.Context;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.common.dialogs.NodeDownloadProgressDialog;
import nl.cyrolia.stack.android.common.guava.Optional;
import nl.cyrolia.stack.android.downloads.DownloadProgress;

public abstract class BaseProgressMenuHandler {
    protected static NodeDownloadProgressDialog openDownloadProgressDialog(final Context context, final Node node) {
        final NodeDownloadProgressDialog progressDialog = NodeDownloadProgressDialog.newInstance(node);

        final FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
        progressDialog.show(fm, "downloadProgressDialog");
        // Runs the show transaction at once so the dialog exists before callers attach listeners
        // to it.
        fm.executePendingTransactions();

        return progressDialog;
    }

    public static final Optional<Uri> updateProgressDialogAndGetUriWhenComplete(final Context context,
                final NodeDownloadProgressDialog progressDialog, final DownloadProgress progress) {

        if (progress.isComplete()) {
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
            }
            return Optional.of(progress.getUri());
        }

        // Incomplete progress yields absent and leaves the dialog open.
        return Optional.absent();
    }
}
