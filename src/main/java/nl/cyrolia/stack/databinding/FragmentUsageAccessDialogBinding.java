/*
 * Binds the fragment_usage_access_dialog layout to the batteryDialogTitle TextView, linearLayout2,
 * a CheckBox and two Buttons, all under a FrameLayout root. The inflate overloads build the tree
 * and delegate to bind, which resolves the five ids in a fixed order. It constructs the binding
 * only when every one is present, so the public fields are never null.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class FragmentUsageAccessDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView batteryDialogTitle;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final CheckBox usageAccessAskAgainCheckbox;

  @NonNull
  public final Button usageAccessCancelBtn;

  @NonNull
  public final Button usageAccessConfirmBtn;

  /**
   * Two Button parameters sit side by side; passing usageAccessCancelBtn and usageAccessConfirmBtn
   * in swapped order would compile and bind each field to the other button.
   */
  private FragmentUsageAccessDialogBinding(@NonNull FrameLayout rootView,
      @NonNull TextView batteryDialogTitle, @NonNull LinearLayout linearLayout2,
      @NonNull CheckBox usageAccessAskAgainCheckbox, @NonNull Button usageAccessCancelBtn,
      @NonNull Button usageAccessConfirmBtn) {
    this.rootView = rootView;
    this.batteryDialogTitle = batteryDialogTitle;
    this.linearLayout2 = linearLayout2;
    this.usageAccessAskAgainCheckbox = usageAccessAskAgainCheckbox;
    this.usageAccessCancelBtn = usageAccessCancelBtn;
    this.usageAccessConfirmBtn = usageAccessConfirmBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): the root is not attached and gets no layout
   * params from a parent.
   */
  @NonNull
  public static FragmentUsageAccessDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUsageAccessDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so root is the FrameLayout itself and not parent, which bind
    // requires.
    View root = inflater.inflate(R.layout.fragment_usage_access_dialog, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUsageAccessDialogBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block, leaving its id for the error below.
    int id;
    missingId: {
      id = R.id.batteryDialogTitle;
      // The generic lookup casts on assignment: a view with this id that is not a TextView throws
      // ClassCastException rather than reaching the missing-view error.
      TextView batteryDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (batteryDialogTitle == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.usageAccessAskAgainCheckbox;
      CheckBox usageAccessAskAgainCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (usageAccessAskAgainCheckbox == null) {
        break missingId;
      }

      id = R.id.usageAccessCancelBtn;
      Button usageAccessCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (usageAccessCancelBtn == null) {
        break missingId;
      }

      id = R.id.usageAccessConfirmBtn;
      Button usageAccessConfirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (usageAccessConfirmBtn == null) {
        break missingId;
      }

      return new FragmentUsageAccessDialogBinding((FrameLayout) rootView, batteryDialogTitle,
          linearLayout2, usageAccessAskAgainCheckbox, usageAccessCancelBtn, usageAccessConfirmBtn);
    }
    // With only the CheckBox id absent, batteryDialogTitle and linearLayout2 pass, and the message
    // names usageAccessAskAgainCheckbox.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
