/*
 * Binds a layout with a StackViewPager for nodes, a title TextView and a toolbar, all under a
 * LinearLayout root. inflate creates the layout and calls bind. bind checks the pager, then the
 * title, then the toolbar, and builds the holder only when all three are found, so callers can use
 * the public fields without null checks.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.common.StackViewPager;

public final class ActivityViewNodeRecyclerviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final StackViewPager nodeViewPager;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  private ActivityViewNodeRecyclerviewBinding(@NonNull LinearLayout rootView,
      @NonNull StackViewPager nodeViewPager, @NonNull TextView title, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.nodeViewPager = nodeViewPager;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewNodeRecyclerviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewNodeRecyclerviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done here rather than by the inflater, so the view returned is the layout root,
    // and the binding is built from it in both cases.
    View root = inflater.inflate(R.layout.activity_view_node_recyclerview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewNodeRecyclerviewBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; breaks out with the id of the first one missing.
    int id;
    missingId: {
      id = R.id.nodeViewPager;
      StackViewPager nodeViewPager = ViewBindings.findChildViewById(rootView, id);
      if (nodeViewPager == null) {
        break missingId;
      }

      // The title id comes from the androidx.media library's R class rather than the app's, and it
      // is searched for under rootView like the other ids.
      id = androidx.media.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Built only after all three lookups succeed; a root that is not a LinearLayout throws
      // ClassCastException.
      return new ActivityViewNodeRecyclerviewBinding((LinearLayout) rootView, nodeViewPager, title,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
