/*
 * Binds a dialog layout with a RelativeLayout root that contains an AppCompatEditText for a custom
 * name and a TextView for body text. inflate builds the view and passes it to bind. bind needs
 * both children before it creates the holder, and otherwise throws with the missing view's
 * resource name.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class DialogCustomNameBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatEditText customName;

  @NonNull
  public final TextView shareCustomNameBody;

  private DialogCustomNameBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatEditText customName, @NonNull TextView shareCustomNameBody) {
    this.rootView = rootView;
    this.customName = customName;
    this.shareCustomNameBody = shareCustomNameBody;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomNameBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container layout params are applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so it returns the dialog layout's root; the addView below
    // runs only when asked for and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_custom_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomNameBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; breaks out with the id of the first one missing.
    int id;
    missingId: {
      id = R.id.customName;
      AppCompatEditText customName = ViewBindings.findChildViewById(rootView, id);
      if (customName == null) {
        break missingId;
      }

      id = R.id.shareCustomNameBody;
      TextView shareCustomNameBody = ViewBindings.findChildViewById(rootView, id);
      if (shareCustomNameBody == null) {
        break missingId;
      }

      // Requires a RelativeLayout root; customName and shareCustomNameBody are both non-null at
      // this point.
      return new DialogCustomNameBinding((RelativeLayout) rootView, customName,
          shareCustomNameBody);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
