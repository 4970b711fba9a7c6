/*
 * Binds a search item row, inflated into the caller's parent, to its icon image and term text. The
 * parent serves as root; bind looks up the icon first and the term second and throws on the first
 * one absent, naming its resource.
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

public final class ViewSearchItemRowBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView term;

  private ViewSearchItemRowBinding(@NonNull View rootView, @NonNull ImageView icon,
      @NonNull TextView term) {
    this.rootView = rootView;
    this.icon = icon;
    this.term = term;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSearchItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Inflating with a parent adds the row's views to it, so parent is bound as the root.
    inflater.inflate(R.layout.view_search_item_row, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewSearchItemRowBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      // The icon ID comes from androidx.media.R instead of the app's R, so the row's icon view
      // must carry the ID value that constant holds.
      id = androidx.media.R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.term;
      TextView term = ViewBindings.findChildViewById(rootView, id);
      if (term == null) {
        break missingId;
      }

      return new ViewSearchItemRowBinding(rootView, icon, term);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
