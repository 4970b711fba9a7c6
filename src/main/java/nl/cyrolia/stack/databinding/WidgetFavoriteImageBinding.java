/*
 * Binds the favorite image widget layout: a FrameLayout root with a main view, an unauthenticated
 * view, the favorite image and an icon. inflate builds the layout detached, optionally adds it to
 * parent, and passes the new root to bind. bind finds each child by id and throws with the first
 * missing id's name.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

/**
 * 收藏图片插件布局绑定类，对应 widget_favorite_image.xml
 */
public final class WidgetFavoriteImageBinding implements ViewBinding {
    /**
     * Holds the same FrameLayout as layout, since bind supplies the cast root for both.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView favoriteImage;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final FrameLayout layout;

    @NonNull
    public final RelativeLayout mainView;

    @NonNull
    public final RelativeLayout unauthenticatedView;

    private WidgetFavoriteImageBinding(@NonNull FrameLayout rootView, @NonNull ImageView favoriteImage,
            @NonNull ImageView icon, @NonNull FrameLayout layout, @NonNull RelativeLayout mainView,
            @NonNull RelativeLayout unauthenticatedView) {
        this.rootView = rootView;
        this.favoriteImage = favoriteImage;
        this.icon = icon;
        this.layout = layout;
        this.mainView = mainView;
        this.unauthenticatedView = unauthenticatedView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WidgetFavoriteImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WidgetFavoriteImageBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only for layout params; the view is attached, if at all, by addView, so
        // the returned root is the layout's own root rather than parent.
        View root = inflater.inflate(R.layout.widget_favorite_image, parent, false);
        if (attachToParent) {
            // This throws a NullPointerException when attachToParent is true and parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WidgetFavoriteImageBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.favoriteImage;
            ImageView favoriteImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (favoriteImage == null) {
                break missingId;
            }

            // The icon id comes from androidx.media's R class rather than the app's R.
            id = androidx.media.R.id.icon;
            ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            // The root is cast rather than looked up, so id still holds the icon id here; a root
            // that is not a FrameLayout throws a ClassCastException.
            FrameLayout layout = (FrameLayout) rootView;

            id = R.id.mainView;
            RelativeLayout mainView = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (mainView == null) {
                break missingId;
            }

            id = R.id.unauthenticatedView;
            RelativeLayout unauthenticatedView = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (unauthenticatedView == null) {
                break missingId;
            }

            return new WidgetFavoriteImageBinding(layout, favoriteImage, icon, layout, mainView,
                unauthenticatedView);
        }
        // Only looked-up ids can appear here, each being the last value assigned before the failed
        // lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
