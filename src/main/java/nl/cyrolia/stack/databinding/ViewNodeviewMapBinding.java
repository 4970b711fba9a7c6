/*
 * Wraps the map node viewer layout, whose root is a RelativeLayout holding a single
 * LazyPreviewView. Inflation creates the layout as a standalone view and adds it to a parent only
 * on request; bind then casts the root and finds the preview child, throwing with its resource
 * name if it is absent.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.previewandprogress.LazyPreviewView;

public final class ViewNodeviewMapBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LazyPreviewView actualView;

  private ViewNodeviewMapBinding(@NonNull RelativeLayout rootView,
      @NonNull LazyPreviewView actualView) {
    this.rootView = rootView;
    this.actualView = actualView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNodeviewMapBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root comes back detached from any view hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNodeviewMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the new root rather than the parent;
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.view_nodeview_map, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must not be null or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNodeviewMapBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      id = R.id.actualView;
      LazyPreviewView actualView = ViewBindings.findChildViewById(rootView, id);
      if (actualView == null) {
        break missingId;
      }

      // The cast assumes the root is a RelativeLayout and fails with ClassCastException for any
      // other view.
      return new ViewNodeviewMapBinding((RelativeLayout) rootView, actualView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
