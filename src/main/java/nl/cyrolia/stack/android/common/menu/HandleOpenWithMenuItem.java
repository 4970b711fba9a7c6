/*
 * Opens a node in an external app once its content is available. A progress dialog is shown, the
 * node's URI stream for its download URL is observed on the main thread, and the completed URI
 * goes to IntentUtil.openWith. The dialog's dismissal unsubscribes, so closing it cancels the
 * work.
 */
package nl.cyrolia.stack.android.common.menu;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import nl.cyrolia.stack.android.backend.UrlUtils;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.common.dialogs.NodeDownloadProgressDialog;
import nl.cyrolia.stack.android.offline.NodeLocation;
import nl.cyrolia.stack.android.util.IntentUtil;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public final class HandleOpenWithMenuItem extends BaseProgressMenuHandler {
    private static final String TAG = "HandleOpenWithMenuItem";

    public static Subscription openWith(final Context context, final Node node) {

        final NodeDownloadProgressDialog progressDialog = openDownloadProgressDialog(context, node);

        final Subscription getNodeSubscription = NodeLocation.nodeUriObservable(context, node, Uri.parse(UrlUtils.getDownloadUrl(context, node.getId())))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(progress ->
                                IntentUtil.openWith(context, updateProgressDialogAndGetUriWhenComplete(context, progressDialog, progress).get(), node),
                        e -> {
                            Timber.e(e);
                        }
                );

        // Completion also dismisses the dialog, so this listener ends the subscription in both the
        // finished and the user-cancelled case.
        progressDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                getNodeSubscription.unsubscribe();
            }
        });
        // Returned so the caller can cancel it as well.
        return getNodeSubscription;
    }
}
