/*
 * Binds the dialog_sharepassword layout, whose root must be a FrameLayout, to a TextInputLayout
 * and an AppCompatEditText found by ID. inflate produces the tree, adds it to parent only on
 * request, and then always calls bind, so both entry points end in the same lookups and the same
 * failure on a missing view.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import nl.cyrolia.stack.R;

public final class DialogSharepasswordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextInputLayout folderNameWrapper;

  @NonNull
  public final AppCompatEditText password;

  /**
   * Private; bind is the only caller and passes views already checked non-null.
   */
  private DialogSharepasswordBinding(@NonNull FrameLayout rootView,
      @NonNull TextInputLayout folderNameWrapper, @NonNull AppCompatEditText password) {
    this.rootView = rootView;
    this.folderNameWrapper = folderNameWrapper;
    this.password = password;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSharepasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSharepasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_sharepassword, parent, false);
    // If attachToParent is true and parent is null, addView throws NullPointerException before
    // bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSharepasswordBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // folderNameWrapper is looked up before password, so when both are missing the error names
      // folderNameWrapper.
      id = R.id.folderNameWrapper;
      TextInputLayout folderNameWrapper = ViewBindings.findChildViewById(rootView, id);
      if (folderNameWrapper == null) {
        break missingId;
      }

      id = R.id.password;
      AppCompatEditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      // The FrameLayout cast is the only check on the root's type; a different root class fails
      // here with ClassCastException.
      return new DialogSharepasswordBinding((FrameLayout) rootView, folderNameWrapper, password);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
