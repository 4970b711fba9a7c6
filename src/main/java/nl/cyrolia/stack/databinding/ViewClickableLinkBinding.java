/*
 * Binds a layout holding a TextView and an ImageView. inflate places the layout inside the
 * caller's parent and binds that parent as the root. bind requires both views and reports the
 * first missing one by resource name.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class ViewClickableLinkBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView link;

  @NonNull
  public final ImageView linkIcon;

  private ViewClickableLinkBinding(@NonNull View rootView, @NonNull TextView link,
      @NonNull ImageView linkIcon) {
    this.rootView = rootView;
    this.link = link;
    this.linkIcon = linkIcon;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewClickableLinkBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // There is no attach flag here: the views always join parent, and getRoot will later return
    // parent rather than a view created by this call.
    inflater.inflate(R.layout.view_clickable_link, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewClickableLinkBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.link;
      TextView link = ViewBindings.findChildViewById(rootView, id);
      if (link == null) {
        break missingId;
      }

      id = R.id.linkIcon;
      ImageView linkIcon = ViewBindings.findChildViewById(rootView, id);
      if (linkIcon == null) {
        break missingId;
      }

      return new ViewClickableLinkBinding(rootView, link, linkIcon);
    }
    // id still holds whichever of link or linkIcon was being sought when the break happened, so
    // the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
