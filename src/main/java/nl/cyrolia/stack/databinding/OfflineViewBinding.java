/*
 * Binds the offline_view layout, whose root is a RelativeLayout, and exposes that root twice,
 * through getRoot and through offlineViewContainer. No children are looked up, so bind cannot fail
 * for a missing id.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import nl.cyrolia.stack.R;

public final class OfflineViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Refers to the same object as rootView.
   */
  @NonNull
  public final RelativeLayout offlineViewContainer;

  private OfflineViewBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout offlineViewContainer) {
    this.rootView = rootView;
    this.offlineViewContainer = offlineViewContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OfflineViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OfflineViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.offline_view, parent, false);
    // The parent supplies only layout params; addView attaches, so attachToParent true needs a
    // non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OfflineViewBinding bind(@NonNull View rootView) {
    // Checked explicitly because no lookup runs that would otherwise reach rootView; a null root
    // throws with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a RelativeLayout throws ClassCastException here.
    RelativeLayout offlineViewContainer = (RelativeLayout) rootView;
    return new OfflineViewBinding((RelativeLayout) rootView, offlineViewContainer);
  }
}
