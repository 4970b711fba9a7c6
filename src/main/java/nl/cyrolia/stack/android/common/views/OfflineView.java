/*
 * Shows an offline banner by expanding this view when connectivity is lost and collapsing it when
 * it returns. While the view is attached to a window, it registers a connectivity broadcast
 * receiver on the application context. Each broadcast rechecks isOnline and animates the banner to
 * match. Detaching unregisters the receiver and clears the field, so a later attach registers a
 * fresh one.
 */
package nl.cyrolia.stack.android.common.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.StackApplication;
import nl.cyrolia.stack.android.util.anim.AnimUtil;

public class OfflineView extends FrameLayout {
    private static final String TAG = "OfflineView";
    private View                offlineView;
    private BroadcastReceiver   broadcastReceiver;

    public OfflineView(Context context) {
        super(context);
        init(context);
    }

    public OfflineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {
        // Because a root is passed, View.inflate adds the layout as a child and returns this view
        // itself, so offlineView is the same view that is set to GONE below and later expanded or
        // collapsed by AnimUtil.
        offlineView = View.inflate(context, R.layout.offline_view, this);
        setVisibility(GONE);
    }


    /**
     * Reads the active network through the application context, so it works without an attached
     * view; having no active network counts as offline.
     */
    public static boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) StackApplication.Companion.getContext().getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        checkInternetConnection();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (broadcastReceiver != null) {
            // In a layout editor preview there is no running application to unregister from, so
            // only the field is cleared.
            if (!isInEditMode()) {
                StackApplication.Companion.getContext().unregisterReceiver(broadcastReceiver);
            }
            // Allow the receiver to be registered again when the view is re-attached
            broadcastReceiver = null;
        }
    }


    private void checkInternetConnection() {
        // The null check prevents a second registration if the view is attached again before a
        // detach has cleared the field.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (isOnline()) {
                        AnimUtil.collapse(offlineView);
                    } else {
                        AnimUtil.expand(offlineView);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // Registration is skipped in a layout editor preview, for the same reason as the
            // unregister step on detach.
            if (!isInEditMode()) {
                StackApplication.Companion.getContext().registerReceiver(broadcastReceiver, intentFilter);
            }
        }
    }
}
