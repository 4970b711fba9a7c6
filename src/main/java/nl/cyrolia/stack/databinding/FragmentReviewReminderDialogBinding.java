/*
 * Binds the fragment_review_reminder_dialog layout to typed fields for linearLayout2 and the
 * cancel and confirm buttons. Both inflate overloads end in bind, which looks up each id in a
 * fixed order and builds the instance only when all three exist. Otherwise it throws, so a
 * returned binding never carries a null child view.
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

public final class FragmentReviewReminderDialogBinding implements ViewBinding {
  /**
   * The view given to bind, kept after the cast so that getRoot returns it with its FrameLayout
   * type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final Button reviewDialogCancel;

  @NonNull
  public final Button reviewDialogConfirm;

  private FragmentReviewReminderDialogBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout linearLayout2, @NonNull Button reviewDialogCancel,
      @NonNull Button reviewDialogConfirm) {
    this.rootView = rootView;
    this.linearLayout2 = linearLayout2;
    this.reviewDialogCancel = reviewDialogCancel;
    this.reviewDialogConfirm = reviewDialogConfirm;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReviewReminderDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent needs a non-null parent, since addView is called on it directly. With
   * false, the root stays detached and the caller adds it, while parent still shapes its layout
   * params.
   */
  @NonNull
  public static FragmentReviewReminderDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_review_reminder_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReviewReminderDialogBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block, leaving its id for the error below.
    int id;
    missingId: {
      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.reviewDialogCancel;
      Button reviewDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (reviewDialogCancel == null) {
        break missingId;
      }

      id = R.id.reviewDialogConfirm;
      Button reviewDialogConfirm = ViewBindings.findChildViewById(rootView, id);
      if (reviewDialogConfirm == null) {
        break missingId;
      }

      return new FragmentReviewReminderDialogBinding((FrameLayout) rootView, linearLayout2,
          reviewDialogCancel, reviewDialogConfirm);
    }
    // Only a break reaches here, so id names a missing view; getResourceName turns it into a
    // readable package:type/entry string. The error is an unchecked NullPointerException, so
    // nothing on the call path has to declare it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
