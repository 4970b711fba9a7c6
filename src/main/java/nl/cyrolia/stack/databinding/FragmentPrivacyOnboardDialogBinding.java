/*
 * Binds the fragment_privacy_onboard_dialog layout: inflate builds the view tree and bind resolves
 * linearLayout2 and the two dialog buttons by id, keeping them with the FrameLayout root in final
 * fields. The private constructor is reached only from bind, after all three lookups succeed, so
 * none of the child-view fields is ever null.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class FragmentPrivacyOnboardDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final Button privacyDialogCancel;

  @NonNull
  public final Button privacyDialogConfirm;

  private FragmentPrivacyOnboardDialogBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout linearLayout2, @NonNull Button privacyDialogCancel,
      @NonNull Button privacyDialogConfirm) {
    this.rootView = rootView;
    this.linearLayout2 = linearLayout2;
    this.privacyDialogCancel = privacyDialogCancel;
    this.privacyDialogConfirm = privacyDialogConfirm;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The root comes back detached, and because no parent is given, layout params declared on the
   * layout's root element are not generated for it.
   */
  @NonNull
  public static FragmentPrivacyOnboardDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrivacyOnboardDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build matching layout params; attachment happens
    // below so bind still gets the layout root.
    View root = inflater.inflate(R.layout.fragment_privacy_onboard_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrivacyOnboardDialogBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block, leaving its id for the error below.
    int id;
    missingId: {
      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.privacyDialogCancel;
      Button privacyDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (privacyDialogCancel == null) {
        break missingId;
      }

      id = R.id.privacyDialogConfirm;
      Button privacyDialogConfirm = ViewBindings.findChildViewById(rootView, id);
      if (privacyDialogConfirm == null) {
        break missingId;
      }

      // Requires the inflated layout's root to be a FrameLayout; any other root type fails this
      // cast with ClassCastException.
      return new FragmentPrivacyOnboardDialogBinding((FrameLayout) rootView, linearLayout2,
          privacyDialogCancel, privacyDialogConfirm);
    }
    // If only privacyDialogConfirm is absent, both earlier lookups pass and the message names
    // privacyDialogConfirm.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
