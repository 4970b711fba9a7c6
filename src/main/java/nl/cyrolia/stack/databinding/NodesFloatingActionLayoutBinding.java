/*
 * Binds the nodes_floating_action_layout layout, whose root is a FloatingActionsMenu, to four
 * FloatingActionButton children. The menu is exposed twice, through getRoot and through
 * nodesFabActionsMenu, both referring to the same object. The inflate overloads create the view
 * and pass it to bind, which finds the buttons in order and reports the first missing id by name.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import nl.cyrolia.stack.R;

public final class NodesFloatingActionLayoutBinding implements ViewBinding {
  @NonNull
  private final FloatingActionsMenu rootView;

  @NonNull
  public final FloatingActionButton actionNewFolder;

  @NonNull
  public final FloatingActionButton actionUpload;

  /**
   * Same instance as rootView, since bind casts the root rather than searching for a child.
   */
  @NonNull
  public final FloatingActionsMenu nodesFabActionsMenu;

  @NonNull
  public final FloatingActionButton scanDocument;

  @NonNull
  public final FloatingActionButton takePicture;

  private NodesFloatingActionLayoutBinding(@NonNull FloatingActionsMenu rootView,
      @NonNull FloatingActionButton actionNewFolder, @NonNull FloatingActionButton actionUpload,
      @NonNull FloatingActionsMenu nodesFabActionsMenu,
      @NonNull FloatingActionButton scanDocument, @NonNull FloatingActionButton takePicture) {
    this.rootView = rootView;
    this.actionNewFolder = actionNewFolder;
    this.actionUpload = actionUpload;
    this.nodesFabActionsMenu = nodesFabActionsMenu;
    this.scanDocument = scanDocument;
    this.takePicture = takePicture;
  }

  @Override
  @NonNull
  public FloatingActionsMenu getRoot() {
    return rootView;
  }

  @NonNull
  public static NodesFloatingActionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NodesFloatingActionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; addView attaches, so attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.nodes_floating_action_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NodesFloatingActionLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.actionNewFolder;
      FloatingActionButton actionNewFolder = ViewBindings.findChildViewById(rootView, id);
      if (actionNewFolder == null) {
        break missingId;
      }

      id = R.id.actionUpload;
      FloatingActionButton actionUpload = ViewBindings.findChildViewById(rootView, id);
      if (actionUpload == null) {
        break missingId;
      }

      // No id lookup is made for the menu: the root itself is used, so a root that is not a
      // FloatingActionsMenu throws ClassCastException here, after the first two buttons were
      // already found.
      FloatingActionsMenu nodesFabActionsMenu = (FloatingActionsMenu) rootView;

      id = R.id.scanDocument;
      FloatingActionButton scanDocument = ViewBindings.findChildViewById(rootView, id);
      if (scanDocument == null) {
        break missingId;
      }

      id = R.id.takePicture;
      FloatingActionButton takePicture = ViewBindings.findChildViewById(rootView, id);
      if (takePicture == null) {
        break missingId;
      }

      // Casts rootView again, giving the holder the same object in two fields.
      return new NodesFloatingActionLayoutBinding((FloatingActionsMenu) rootView, actionNewFolder,
          actionUpload, nodesFabActionsMenu, scanDocument, takePicture);
    }
    // Only the button lookups set id, so a failure here always names one of the four buttons, e.g.
    // R.id.scanDocument when both action buttons were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
