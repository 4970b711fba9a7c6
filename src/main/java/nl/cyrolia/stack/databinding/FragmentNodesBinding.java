/*
 * Binds the fragment_nodes layout to typed view references. inflate builds the view tree and
 * passes its root to bind, which finds nodesView, recentSearchView and swipeRefresh by id and
 * stores them with the FrameLayout root. The constructor is private, so bind is the only way to
 * get an instance, and every child-view field of a returned binding is non-null.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.common.views.NodesView;
import nl.cyrolia.stack.android.search.RecentSearchView;

public final class FragmentNodesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NodesView nodesView;

  @NonNull
  public final RecentSearchView recentSearchView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private FragmentNodesBinding(@NonNull FrameLayout rootView, @NonNull NodesView nodesView,
      @NonNull RecentSearchView recentSearchView, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.nodesView = nodesView;
    this.recentSearchView = recentSearchView;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNodesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNodesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because with attachToRoot true it would return the
    // parent instead of the layout root, and bind would then look up and cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_nodes, parent, false);
    // A true attachToParent with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNodesBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block, leaving its id for the error below.
    int id;
    missingId: {
      id = R.id.nodesView;
      NodesView nodesView = ViewBindings.findChildViewById(rootView, id);
      if (nodesView == null) {
        break missingId;
      }

      id = R.id.recentSearchView;
      RecentSearchView recentSearchView = ViewBindings.findChildViewById(rootView, id);
      if (recentSearchView == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      return new FragmentNodesBinding((FrameLayout) rootView, nodesView, recentSearchView,
          swipeRefresh);
    }
    // id holds the first absent view in check order. If recentSearchView and swipeRefresh are both
    // missing, the message names recentSearchView, as a package:type/entry resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
