/*
 * Reacts to the share switch being toggled. With a Wi-Fi or mobile connection it expands or
 * collapses the options view, starts the dialog's loader, and then either creates a share from the
 * dialog's ShareBody or deletes the node's share. Results are handled on the main thread. Success
 * stores a token on the dialog and stops the loader, and failure shows a toast and puts the loader
 * into its error state. The listener reads the loader, body and token from the ShareNodeDialog, so
 * the dialog's views must exist before the switch is toggled. Without a connection the switch is
 * only flipped back.
 */
package nl.cyrolia.stack.android.common.dialogs.share;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.Nullable;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.StackApiFactory;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.util.anim.AnimUtil;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The Subscription returned by each subscribe call is not kept.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class OnShareLinkChangeListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Used for the connectivity service lookup and for toasts.
     */
    @Nullable
    private Context context;
    private final Node node;
    private ShareNodeDialog dialog;
    private View detailsView;

    public OnShareLinkChangeListener(final Context context, final ShareNodeDialog dialog, final Node node, final View detailsView) {
        this.context = context;
        this.node = node;
        this.dialog = dialog;
        this.detailsView = detailsView;
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
        // Connectivity is checked before anything changes. Offline, no request is sent and the
        // else branch restores the switch.
        if (hasNetworkConnection()) {
            AnimUtil.ExpandOrCollapse(detailsView, checked);
            dialog.getLoader().startLoading();
            if (checked) {
                // The current ShareBody goes with the create call, so options set before the
                // switch was turned on are included.
                StackApiFactory.getInstance().getStackApi().createShare(node.getId(), dialog.getShareBody())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                                    // Only 2xx counts as created. A 404 or 500, for example, gives
                                    // the toast and loader error, and the switch stays on.
                                    if (response.code() >= 200 && response.code() < 300) {
                                        // The server returns the token in a header, not the body.
                                        // setSharedToken also refreshes the visible link.
                                        dialog.setSharedToken(response.headers().get("X-Sharetoken"));
                                        dialog.getLoader().stopLoading();
                                    } else {
                                        //creation failed
                                        Toast.makeText(context, R.string.share_creation_fail, Toast.LENGTH_LONG).show();
                                        dialog.getLoader().onError();
                                    }
                                }
                                , throwable -> {
                                    //creation fail
                                    Toast.makeText(context, R.string.share_creation_fail, Toast.LENGTH_LONG).show();
                                    dialog.getLoader().onError();
                                });
            } else {
                StackApiFactory.getInstance().getStackApi().deleteShare(node.getId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> {
                                    // The body is reset once deleted, so switching the share on again sends no
                                    // password, expiry, description or upload permission.
                                    dialog.getShareBody().setPassword(null);
                                    dialog.getShareBody().setExpiresAt(null);
                                    dialog.getShareBody().setAllowUpload(false);
                                    dialog.getShareBody().setsDescription(null);
                                    // After deletion the token is empty, so the link shown ends in
                                    // "/s/".
                                    dialog.setSharedToken("");
                                    dialog.getLoader().stopLoading();
                                },
                                throwable -> {
                                    Toast.makeText(context, R.string.share_deletion_fail, Toast.LENGTH_LONG).show();
                                    dialog.getLoader().onError();
                                });
            }
        } else {
            // The switch is put back to its previous state with this listener detached, so
            // onCheckedChanged is not re-entered.
            compoundButton.setOnCheckedChangeListener(null);
            compoundButton.setChecked(!checked);
            compoundButton.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Scans every NetworkInfo without stopping early. It is true if any Wi-Fi or mobile network is
     * connected, and other network types never count.
     */
    boolean hasNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkConnections = connectivityManager.getAllNetworkInfo();
        boolean connected = false;
        for (NetworkInfo networkConnection : networkConnections) {
            if (isNetworkTypeConnected(networkConnection, "WIFI") ||
                    isNetworkTypeConnected(networkConnection, "MOBILE")) {
                connected = true;
            }
        }
        return connected;
    }

    private boolean isNetworkTypeConnected(final NetworkInfo networkConnection, final String typeName) {
        // Type names are compared ignoring case, so "wifi" and "WIFI" both match.
        return networkConnection.getTypeName().equalsIgnoreCase(typeName) && networkConnection.isConnected();
    }
}
