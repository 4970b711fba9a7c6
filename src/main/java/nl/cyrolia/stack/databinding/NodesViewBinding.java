/*
 * Binds the nodes_view layout, which holds a RecyclerView, an empty-state TextView and the app's
 * TopBarLoader and OfflineView, to typed fields. Its inflate merges the layout's children into a
 * required parent and binds that parent, so getRoot returns the caller's own group. bind resolves
 * all four children or throws with the first missing id's resource name.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.common.views.OfflineView;
import nl.cyrolia.stack.android.common.views.TopBarLoader;

public final class NodesViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RecyclerView filesRecyclerView;

  @NonNull
  public final TopBarLoader loader;

  @NonNull
  public final OfflineView offline;

  private NodesViewBinding(@NonNull View rootView, @NonNull TextView emptyView,
      @NonNull RecyclerView filesRecyclerView, @NonNull TopBarLoader loader,
      @NonNull OfflineView offline) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.filesRecyclerView = filesRecyclerView;
    this.loader = loader;
    this.offline = offline;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NodesViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent with the message "parent", since the children need a group to be added
    // to.
    if (parent == null) {
        throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, so the four children become searchable from
    // parent.
    inflater.inflate(R.layout.nodes_view, parent);
    return bind(parent);
  }

  @NonNull
  public static NodesViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.emptyView;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.filesRecyclerView;
      RecyclerView filesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (filesRecyclerView == null) {
        break missingId;
      }

      id = R.id.loader;
      // Resolved as the app's TopBarLoader; a view of another class at this id throws
      // ClassCastException instead of reaching the missing-id path.
      TopBarLoader loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.offline;
      OfflineView offline = ViewBindings.findChildViewById(rootView, id);
      if (offline == null) {
        break missingId;
      }

      // The root is passed without a cast, so any View type is accepted, unlike bindings that
      // require a specific root class.
      return new NodesViewBinding(rootView, emptyView, filesRecyclerView, loader, offline);
    }
    // id holds the failed lookup, e.g. R.id.loader when emptyView and filesRecyclerView were
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
