/*
 * Binds a layout made of a BarView and a TextView. The layout is inflated into the caller's
 * parent, which becomes the root. bind fails with a NullPointerException naming the first of the
 * two views it cannot find.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.settings.BarView;

public final class ViewBytesUsedBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final BarView barView;

  @NonNull
  public final TextView usageText;

  private ViewBytesUsedBinding(@NonNull View rootView, @NonNull BarView barView,
      @NonNull TextView usageText) {
    this.rootView = rootView;
    this.barView = barView;
    this.usageText = usageText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBytesUsedBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the views to parent, so bind is handed parent and searches
    // there instead of in a returned root.
    inflater.inflate(R.layout.view_bytes_used, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewBytesUsedBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.barView;
      // The lookup is typed by the target variable, so a view with this id that is not a BarView
      // would fail with ClassCastException rather than the missing-id message.
      BarView barView = ViewBindings.findChildViewById(rootView, id);
      if (barView == null) {
        break missingId;
      }

      id = R.id.usageText;
      TextView usageText = ViewBindings.findChildViewById(rootView, id);
      if (usageText == null) {
        break missingId;
      }

      return new ViewBytesUsedBinding(rootView, barView, usageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
