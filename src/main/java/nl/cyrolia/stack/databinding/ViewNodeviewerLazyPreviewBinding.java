/*
 * Gives typed access to the lazy preview layout's five children: a progress bar named
 * downloadProgress, text views named filename, offline and openPreview, and an image named
 * preview. The layout is merged into a caller-supplied parent, which becomes the binding root, and
 * bind resolves each child in turn. Any child not found ends binding with a NullPointerException
 * naming that child's resource, so every public field is non-null once a binding exists.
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

public final class ViewNodeviewerLazyPreviewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final TextView filename;

  @NonNull
  public final TextView offline;

  @NonNull
  public final TextView openPreview;

  @NonNull
  public final ImageView preview;

  private ViewNodeviewerLazyPreviewBinding(@NonNull View rootView,
      @NonNull ProgressBar downloadProgress, @NonNull TextView filename, @NonNull TextView offline,
      @NonNull TextView openPreview, @NonNull ImageView preview) {
    this.rootView = rootView;
    this.downloadProgress = downloadProgress;
    this.filename = filename;
    this.offline = offline;
    this.openPreview = openPreview;
    this.preview = preview;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNodeviewerLazyPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent with the message "parent", since @NonNull alone does not prevent one.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the inflated children to parent; the return value is parent itself, so bind is
    // handed parent directly.
    inflater.inflate(R.layout.view_nodeviewer_lazy_preview, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewNodeviewerLazyPreviewBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      // Children are checked in the order downloadProgress, filename, offline, openPreview,
      // preview, and id always tracks the current one.
      id = R.id.downloadProgress;
      ProgressBar downloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.filename;
      TextView filename = ViewBindings.findChildViewById(rootView, id);
      if (filename == null) {
        break missingId;
      }

      id = R.id.offline;
      TextView offline = ViewBindings.findChildViewById(rootView, id);
      if (offline == null) {
        break missingId;
      }

      id = R.id.openPreview;
      TextView openPreview = ViewBindings.findChildViewById(rootView, id);
      if (openPreview == null) {
        break missingId;
      }

      id = R.id.preview;
      ImageView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      return new ViewNodeviewerLazyPreviewBinding(rootView, downloadProgress, filename, offline,
          openPreview, preview);
    }
    // Builds a readable message from the missing ID's resource name; an ID unknown to these
    // resources throws Resources.NotFoundException here instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
