/*
 * Binds the fragment_battery_optimization_dialog layout: a FrameLayout root with a CheckBox, a
 * title TextView, two Buttons and a LinearLayout, each found by ID. inflate always ends in bind,
 * which either returns a binding whose five view fields are all non-null or throws, so code using
 * the binding never needs null checks on those fields. The order of lookups in bind decides which
 * ID an error names when several are missing.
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

public final class FragmentBatteryOptimizationDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckBox askAgainCheckbox;

  @NonNull
  public final TextView batteryDialogTitle;

  @NonNull
  public final Button batteryOptimizationDialogCancel;

  @NonNull
  public final Button batteryOptimizationDialogConfirm;

  @NonNull
  public final LinearLayout linearLayout2;

  /**
   * Private; bind is the only caller, after all five lookups have succeeded.
   */
  private FragmentBatteryOptimizationDialogBinding(@NonNull FrameLayout rootView,
      @NonNull CheckBox askAgainCheckbox, @NonNull TextView batteryDialogTitle,
      @NonNull Button batteryOptimizationDialogCancel,
      @NonNull Button batteryOptimizationDialogConfirm, @NonNull LinearLayout linearLayout2) {
    this.rootView = rootView;
    this.askAgainCheckbox = askAgainCheckbox;
    this.batteryDialogTitle = batteryDialogTitle;
    this.batteryOptimizationDialogCancel = batteryOptimizationDialogCancel;
    this.batteryOptimizationDialogConfirm = batteryOptimizationDialogConfirm;
    this.linearLayout2 = linearLayout2;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBatteryOptimizationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root's layout_ attributes have no container
    // to apply to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBatteryOptimizationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent while passing false lets LayoutInflater build layout params of parent's type
    // for the root without adding it.
    View root = inflater.inflate(R.layout.fragment_battery_optimization_dialog, parent, false);
    // Attaching before bind means a missing view throws after the root has already been added to
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBatteryOptimizationDialogBinding bind(@NonNull View rootView) {
    // Kept outside the labeled block so that after a break it still holds the ID that failed.
    int id;
    missingId: {
      // Lookups run askAgainCheckbox, batteryDialogTitle, the Cancel and Confirm buttons, then
      // linearLayout2, stopping at the first null; if the title and linearLayout2 are both absent,
      // only batteryDialogTitle is named.
      id = R.id.askAgainCheckbox;
      CheckBox askAgainCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (askAgainCheckbox == null) {
        break missingId;
      }

      id = R.id.batteryDialogTitle;
      TextView batteryDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (batteryDialogTitle == null) {
        break missingId;
      }

      id = R.id.batteryOptimizationDialogCancel;
      Button batteryOptimizationDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (batteryOptimizationDialogCancel == null) {
        break missingId;
      }

      id = R.id.batteryOptimizationDialogConfirm;
      Button batteryOptimizationDialogConfirm = ViewBindings.findChildViewById(rootView, id);
      if (batteryOptimizationDialogConfirm == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout's root is not a FrameLayout, even
      // though every child was found.
      return new FragmentBatteryOptimizationDialogBinding((FrameLayout) rootView, askAgainCheckbox,
          batteryDialogTitle, batteryOptimizationDialogCancel, batteryOptimizationDialogConfirm,
          linearLayout2);
    }
    // Reached only by a break; the message ends with the entry name, for example
    // id/askAgainCheckbox.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
