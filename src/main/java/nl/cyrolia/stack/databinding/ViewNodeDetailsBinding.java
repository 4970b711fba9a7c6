/*
 * Binds the node details layout, which is inflated into a caller's parent, to its three child
 * views: a row holder, an image and a name. The parent becomes the root, and bind stops at the
 * first child it cannot find, throwing with that child's resource name instead of returning a
 * partial binding.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class ViewNodeDetailsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout detailsRowHolder;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView name;

  private ViewNodeDetailsBinding(@NonNull View rootView,
      @NonNull LinearLayout detailsRowHolder, @NonNull ImageView image, @NonNull TextView name) {
    this.rootView = rootView;
    this.detailsRowHolder = detailsRowHolder;
    this.image = image;
    this.name = name;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNodeDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Annotations do not stop a null at runtime, so this check fails early with the message
    // "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Inflating with a parent attaches the children to it, and the parent, not a new view, is then
    // bound as the root.
    inflater.inflate(R.layout.view_node_details, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewNodeDetailsBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      // Lookup order decides which ID is reported: detailsRowHolder is checked first, then image,
      // then name.
      id = R.id.detailsRowHolder;
      LinearLayout detailsRowHolder = ViewBindings.findChildViewById(rootView, id);
      if (detailsRowHolder == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      return new ViewNodeDetailsBinding(rootView, detailsRowHolder, image, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
