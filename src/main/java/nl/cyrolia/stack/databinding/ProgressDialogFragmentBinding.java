/*
 * Holds typed references to the progress bar and info text of the progress dialog layout, whose
 * root is a RelativeLayout. Callers get an instance from either inflate overload, or from bind on
 * a view tree that is already inflated. Both inflate paths end in bind, which throws a
 * NullPointerException naming the first required view it cannot find.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class ProgressDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressInfoText;

  private ProgressDialogFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull TextView progressInfoText) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.progressInfoText = progressInfoText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false keeps the inflater from attaching the view, so it uses parent only for layout
   * parameters; the view is added by hand only when attachToParent is true, and that case needs a
   * non-null parent.
   */
  @NonNull
  public static ProgressDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.progress_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressDialogFragmentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // A failed lookup breaks out of this labelled block past the return, leaving id on the missing
    // view; a layout lacking progressInfoText ends with id set to R.id.progressInfoText.
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressInfoText;
      TextView progressInfoText = ViewBindings.findChildViewById(rootView, id);
      if (progressInfoText == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout; any other root raises
      // ClassCastException here instead of the missing-view error.
      return new ProgressDialogFragmentBinding((RelativeLayout) rootView, progressBar,
          progressInfoText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
