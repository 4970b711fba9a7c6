/*
 * Binds the movie node viewer layout: a RelativeLayout root whose one required child is a
 * LazyPreviewView. The layout is inflated as a detached view, added to a parent only when asked,
 * and then bound; a missing preview child aborts with a NullPointerException naming its ID.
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

public final class ViewNodeviewMovieBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LazyPreviewView actualView;

  private ViewNodeviewMovieBinding(@NonNull RelativeLayout rootView,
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
  public static ViewNodeviewMovieBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNodeviewMovieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate from returning parent, so root is always the new layout root
    // whatever parent is.
    View root = inflater.inflate(R.layout.view_nodeview_movie, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNodeviewMovieBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      id = R.id.actualView;
      LazyPreviewView actualView = ViewBindings.findChildViewById(rootView, id);
      if (actualView == null) {
        break missingId;
      }

      // Any root that is not a RelativeLayout makes this cast throw ClassCastException.
      return new ViewNodeviewMovieBinding((RelativeLayout) rootView, actualView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
