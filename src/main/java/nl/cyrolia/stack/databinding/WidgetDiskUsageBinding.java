/*
 * Binds the disk usage widget layout, whose root is a FrameLayout holding a main view, an
 * unauthenticated view, a pie image, usage and percentage text, and an icon. inflate creates the
 * layout detached, adds it to parent only on request, and hands the new root to bind. bind looks
 * up each child by id, casts the root itself for layout, and throws naming the first missing id.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

/**
 * 磁盘使用情况插件布局绑定类，对应 widget_disk_usage.xml
 */
public final class WidgetDiskUsageBinding implements ViewBinding {
    /**
     * This is the same object as layout, because bind passes the cast root for both.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView disUsagePie;

    @NonNull
    public final TextView diskUsage;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final FrameLayout layout;

    @NonNull
    public final RelativeLayout mainView;

    @NonNull
    public final TextView percentage;

    @NonNull
    public final RelativeLayout unauthenticatedView;

    private WidgetDiskUsageBinding(@NonNull FrameLayout rootView, @NonNull ImageView disUsagePie,
            @NonNull TextView diskUsage, @NonNull ImageView icon,
            @NonNull FrameLayout layout, @NonNull RelativeLayout mainView,
            @NonNull TextView percentage, @NonNull RelativeLayout unauthenticatedView) {
        this.rootView = rootView;
        this.disUsagePie = disUsagePie;
        this.diskUsage = diskUsage;
        this.icon = icon;
        this.layout = layout;
        this.mainView = mainView;
        this.percentage = percentage;
        this.unauthenticatedView = unauthenticatedView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a parent and stays detached.
     */
    @NonNull
    public static WidgetDiskUsageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WidgetDiskUsageBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so parent, when given, only supplies layout params;
        // attaching is done by the explicit addView below.
        View root = inflater.inflate(R.layout.widget_disk_usage, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WidgetDiskUsageBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.disUsagePie;
            ImageView disUsagePie = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (disUsagePie == null) {
                break missingId;
            }

            id = R.id.diskUsage;
            TextView diskUsage = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (diskUsage == null) {
                break missingId;
            }

            // The icon id is read from the androidx.media R class instead of this app's R; a child
            // with that id must still be present, or bind throws naming it.
            id = androidx.media.R.id.icon;
            ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            // layout is the root itself, so there is no lookup and no id update here; a root that
            // is not a FrameLayout fails here with a ClassCastException rather than the
            // missing-view exception.
            FrameLayout layout = (FrameLayout) rootView;

            id = R.id.mainView;
            RelativeLayout mainView = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (mainView == null) {
                break missingId;
            }

            id = R.id.percentage;
            TextView percentage = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (percentage == null) {
                break missingId;
            }

            id = R.id.unauthenticatedView;
            RelativeLayout unauthenticatedView = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (unauthenticatedView == null) {
                break missingId;
            }

            return new WidgetDiskUsageBinding(layout, disUsagePie, diskUsage, icon, layout,
                mainView, percentage, unauthenticatedView);
        }
        // Example: if mainView is missing, id was last set to R.id.mainView, so the message names
        // that entry even though the layout cast came earlier.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
