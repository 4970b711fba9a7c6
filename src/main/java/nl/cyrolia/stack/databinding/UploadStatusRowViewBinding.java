/*
 * Binds a single upload row, exposing two ImageViews, three TextViews and a ProgressBar as typed
 * fields. The layout is inflated straight into a caller-supplied parent, and that parent then
 * becomes the binding's root. The row's views are therefore looked up under the parent rather than
 * under a separately inflated root, and bind fails on the first one it cannot find.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class UploadStatusRowViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView cancelUpload;

  @NonNull
  public final ImageView deleteUpload;

  @NonNull
  public final TextView modified;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView tryAgain;

  @NonNull
  public final ProgressBar uploadProgress;

  private UploadStatusRowViewBinding(@NonNull View rootView, @NonNull ImageView cancelUpload,
      @NonNull ImageView deleteUpload, @NonNull TextView modified, @NonNull TextView name,
      @NonNull TextView tryAgain, @NonNull ProgressBar uploadProgress) {
    this.rootView = rootView;
    this.cancelUpload = cancelUpload;
    this.deleteUpload = deleteUpload;
    this.modified = modified;
    this.name = name;
    this.tryAgain = tryAgain;
    this.uploadProgress = uploadProgress;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadStatusRowViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.upload_status_row_view, parent);
    return bind(parent);
  }

  @NonNull
  public static UploadStatusRowViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Six lookups run in field order; the first that finds nothing breaks out with id still set to
    // it, skipping the constructor and reaching the throw below.
    missingId: {
      id = R.id.cancelUpload;
      ImageView cancelUpload = ViewBindings.findChildViewById(rootView, id);
      if (cancelUpload == null) {
        break missingId;
      }

      id = R.id.deleteUpload;
      ImageView deleteUpload = ViewBindings.findChildViewById(rootView, id);
      if (deleteUpload == null) {
        break missingId;
      }

      id = R.id.modified;
      TextView modified = ViewBindings.findChildViewById(rootView, id);
      if (modified == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.tryAgain;
      TextView tryAgain = ViewBindings.findChildViewById(rootView, id);
      if (tryAgain == null) {
        break missingId;
      }

      id = R.id.uploadProgress;
      ProgressBar uploadProgress = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgress == null) {
        break missingId;
      }

      return new UploadStatusRowViewBinding(rootView, cancelUpload, deleteUpload, modified, name,
          tryAgain, uploadProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
