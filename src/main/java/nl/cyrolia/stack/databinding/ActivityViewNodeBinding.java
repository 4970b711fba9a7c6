/*
 * Binds a node viewer layout: a LinearLayout root with a StackViewPager and a toolbar. Both
 * inflate overloads lead into bind, which finds each child by id and builds the holder only when
 * both are present; otherwise it throws with the name of the missing id.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.common.StackViewPager;

public final class ActivityViewNodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final StackViewPager nodeViewPager;

  @NonNull
  public final Toolbar toolbar;

  private ActivityViewNodeBinding(@NonNull LinearLayout rootView,
      @NonNull StackViewPager nodeViewPager, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.nodeViewPager = nodeViewPager;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewNodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so it returns a standalone root that the caller must add
    // to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewNodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the new root; attaching, when asked for,
    // happens on the next lines.
    View root = inflater.inflate(R.layout.activity_view_node, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewNodeBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; breaks out with the id of the first one missing.
    int id;
    missingId: {
      id = R.id.nodeViewPager;
      // findChildViewById searches below rootView rather than matching rootView itself.
      StackViewPager nodeViewPager = ViewBindings.findChildViewById(rootView, id);
      if (nodeViewPager == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityViewNodeBinding((LinearLayout) rootView, nodeViewPager, toolbar);
    }
    // getResourceName turns the numeric id back into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
