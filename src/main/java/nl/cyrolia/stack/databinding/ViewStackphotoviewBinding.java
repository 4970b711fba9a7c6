/*
 * Binds the single PhotoView of the photo preview layout. The layout is either inflated directly
 * into a given parent or taken from a view that already contains it, and bind throws with the id's
 * resource name if the PhotoView is absent.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import nl.cyrolia.stack.R;

/**
 * 图片预览视图绑定类，包含 PhotoView 控件
 */
public final class ViewStackphotoviewBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final PhotoView photoView;

    private ViewStackphotoviewBinding(@NonNull View rootView, @NonNull PhotoView photoView) {
        this.rootView = rootView;
        this.photoView = photoView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewStackphotoviewBinding inflate(
            @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // A null parent is rejected before inflating, since the inflated views are attached to it
        // and it becomes the root.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Content is attached to parent, so parent serves as the root and is searched for the
        // PhotoView.
        inflater.inflate(R.layout.view_stackphotoview, parent);
        return bind(parent);
    }

    @NonNull
    public static ViewStackphotoviewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.photoView;
            PhotoView photoView = (PhotoView) ViewBindings.findChildViewById(rootView, id);
            if (photoView == null) {
                break missingId;
            }
            return new ViewStackphotoviewBinding(rootView, photoView);
        }
        // This is reached only after the break, when id is still R.id.photoView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
