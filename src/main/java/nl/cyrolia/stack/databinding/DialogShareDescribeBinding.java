/*
 * Binds the dialog_share_describe layout. inflate creates the tree and bind finds two required
 * children, a TextView and an AppCompatEditText, below a RelativeLayout root. A missing child
 * stops binding with a NullPointerException naming the first absent ID, so the layout's IDs and
 * these lookups must stay in step.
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

public final class DialogShareDescribeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView shareDescriptionBody;

  @NonNull
  public final AppCompatEditText shareDescriptionEditText;

  /**
   * Called only from bind, after both lookups have returned non-null views.
   */
  private DialogShareDescribeBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView shareDescriptionBody,
      @NonNull AppCompatEditText shareDescriptionEditText) {
    this.rootView = rootView;
    this.shareDescriptionBody = shareDescriptionBody;
    this.shareDescriptionEditText = shareDescriptionEditText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShareDescribeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is neither attached nor given
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShareDescribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; whether to attach is decided separately, so a null
    // parent is fine as long as attachToParent is false.
    View root = inflater.inflate(R.layout.dialog_share_describe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShareDescribeBinding bind(@NonNull View rootView) {
    int id;
    // shareDescriptionBody is checked before shareDescriptionEditText, so if both are absent the
    // message names shareDescriptionBody.
    missingId: {
      id = R.id.shareDescriptionBody;
      TextView shareDescriptionBody = ViewBindings.findChildViewById(rootView, id);
      if (shareDescriptionBody == null) {
        break missingId;
      }

      id = R.id.shareDescriptionEditText;
      AppCompatEditText shareDescriptionEditText = ViewBindings.findChildViewById(rootView, id);
      if (shareDescriptionEditText == null) {
        break missingId;
      }

      return new DialogShareDescribeBinding((RelativeLayout) rootView, shareDescriptionBody,
          shareDescriptionEditText);
    }
    // id still holds the ID of the lookup that returned null, which getResourceName turns into the
    // readable name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
