/*
 * Binds a rename dialog layout whose LinearLayout root holds one AppCompatEditText, filename.
 * inflate builds the layout and calls bind, which finds that view and returns the holder, or
 * throws if the view is absent.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class DialogRenameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText filename;

  private DialogRenameBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText filename) {
    this.rootView = rootView;
    this.filename = filename;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRenameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRenameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_rename, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRenameBinding bind(@NonNull View rootView) {
    // With only one required view no labeled block is needed: the lookup is checked directly, and
    // the failure path builds its message from the same id.
    int id = R.id.filename;
    AppCompatEditText filename = ViewBindings.findChildViewById(rootView, id);
    if (filename == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a LinearLayout for this cast to succeed.
    return new DialogRenameBinding((LinearLayout) rootView, filename);
  }
}
