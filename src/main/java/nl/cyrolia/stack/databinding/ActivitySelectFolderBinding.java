/*
 * Holds typed references to the views of a folder-selection layout: a RelativeLayout root with a
 * button holder, cancel and upload buttons, a NodesView and a toolbar. A caller gets an instance
 * either from inflate, which builds the layout and passes it to bind, or by calling bind on a view
 * that is already inflated. bind finds every child by id before it calls the private constructor,
 * so each public field is set once and is never null.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.common.views.NodesView;

public final class ActivitySelectFolderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout buttonHolder;

  @NonNull
  public final Button cancel;

  @NonNull
  public final NodesView nodesView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button upload;

  private ActivitySelectFolderBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttonHolder, @NonNull Button cancel, @NonNull NodesView nodesView,
      @NonNull Toolbar toolbar, @NonNull Button upload) {
    this.rootView = rootView;
    this.buttonHolder = buttonHolder;
    this.cancel = cancel;
    this.nodesView = nodesView;
    this.toolbar = toolbar;
    this.upload = upload;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectFolderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's own root rather than parent;
    // parent still shapes the layout params, and when attachToParent is true it must be non-null
    // because addView is then called on it.
    View root = inflater.inflate(R.layout.activity_select_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectFolderBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; breaks out with the id of the first one missing.
    int id;
    missingId: {
      id = R.id.button_holder;
      LinearLayout buttonHolder = ViewBindings.findChildViewById(rootView, id);
      if (buttonHolder == null) {
        break missingId;
      }

      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.nodes_view;
      NodesView nodesView = ViewBindings.findChildViewById(rootView, id);
      if (nodesView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.upload;
      Button upload = ViewBindings.findChildViewById(rootView, id);
      if (upload == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the cast throws ClassCastException if
      // rootView is not a RelativeLayout.
      return new ActivitySelectFolderBinding((RelativeLayout) rootView, buttonHolder, cancel,
          nodesView, toolbar, upload);
    }
    // id still holds the failed lookup, so a missing cancel button gives a message ending in its
    // full resource name, in package:id/cancel form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
