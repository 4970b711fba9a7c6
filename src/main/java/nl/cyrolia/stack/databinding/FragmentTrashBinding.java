/*
 * Binds the fragment_trash layout, with a ConstraintLayout root, to its nodesView and swipeRefresh
 * children. inflate produces the view tree and hands its root to bind, which checks both ids and
 * only then builds the instance through the private constructor. Both child fields are therefore
 * non-null on any returned binding.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.common.views.NodesView;

public final class FragmentTrashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NodesView nodesView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private FragmentTrashBinding(@NonNull ConstraintLayout rootView, @NonNull NodesView nodesView,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.nodesView = nodesView;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTrashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTrashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so that bind gets the layout root; parent, when non-null, is used
    // only for layout params until addView below.
    View root = inflater.inflate(R.layout.fragment_trash, parent, false);
    // A true flag with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrashBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block, leaving its id for the error below.
    int id;
    missingId: {
      id = R.id.nodesView;
      NodesView nodesView = ViewBindings.findChildViewById(rootView, id);
      if (nodesView == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout; a different root class throws
      // ClassCastException.
      return new FragmentTrashBinding((ConstraintLayout) rootView, nodesView, swipeRefresh);
    }
    // If nodesView is absent, swipeRefresh is not checked and the message names nodesView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
