/*
 * Binds a layout whose views are inflated straight into a caller's parent. It has no root of its
 * own, so the binding's root is parent itself, and bind looks up the details TextView beneath
 * whatever view it is given.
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

public final class FooterRowViewLinearLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView details;

  private FooterRowViewLinearLayoutBinding(@NonNull View rootView, @NonNull TextView details) {
    this.rootView = rootView;
    this.details = details;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterRowViewLinearLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at runtime, so this check throws a NullPointerException with
    // message parent before the inflater is reached.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root the two-argument inflate attaches the inflated views to parent, which
    // is why there is no attachToParent flag and no parent-less overload.
    inflater.inflate(R.layout.footer_row_view_linear_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static FooterRowViewLinearLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.details;
      TextView details = ViewBindings.findChildViewById(rootView, id);
      if (details == null) {
        break missingId;
      }

      // rootView is stored as a plain View with no cast, so any view that contains a details child
      // can be bound.
      return new FooterRowViewLinearLayoutBinding(rootView, details);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
