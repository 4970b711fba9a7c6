/*
 * Binds a trash screen layout: a LinearLayout root that holds a FrameLayout named holderFragment
 * and a toolbar. inflate builds the layout and passes it to bind, which looks up both children by
 * id before it builds the object, so both public fields are always non-null.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class ActivityTrashNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout holderFragment;

  @NonNull
  public final Toolbar toolbar;

  private ActivityTrashNewBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout holderFragment, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.holderFragment = holderFragment;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTrashNewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root takes no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTrashNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_trash_new, parent, false);
    // If attachToParent is true while parent is null, addView fails, so a parent is required
    // whenever attaching is asked for.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTrashNewBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; breaks out with the id of the first one missing.
    int id;
    missingId: {
      id = R.id.holderFragment;
      FrameLayout holderFragment = ViewBindings.findChildViewById(rootView, id);
      if (holderFragment == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type fails this cast.
      return new ActivityTrashNewBinding((LinearLayout) rootView, holderFragment, toolbar);
    }
    // If the holderFragment lookup fails, the toolbar is never searched for, so the message names
    // only the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
