/*
 * Binds the instant picture upload settings layout to six children: a ComposeView, a
 * RelativeLayout, an AppCompatCheckBox, a LinearLayout, a TextView and a FrameLayout. The layout
 * is inflated into a caller-supplied parent that then acts as root, and bind resolves the children
 * in declaration order. The first child not found makes bind throw a NullPointerException naming
 * that child's resource, so callers either get all six references or none.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class ViewSettingsInstantpictureuploadBinding implements ViewBinding {
  /**
   * Root the lookups ran against; after inflate this is the parent passed in, not a view this
   * class created.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ComposeView backupComposeView;

  @NonNull
  public final RelativeLayout instantPictureUpload;

  @NonNull
  public final AppCompatCheckBox instantPictureUploadCheckBox;

  @NonNull
  public final LinearLayout instantPictureUploadDetails;

  @NonNull
  public final TextView uploadPath;

  @NonNull
  public final FrameLayout uploadPathLayout;

  private ViewSettingsInstantpictureuploadBinding(@NonNull View rootView,
      @NonNull ComposeView backupComposeView, @NonNull RelativeLayout instantPictureUpload,
      @NonNull AppCompatCheckBox instantPictureUploadCheckBox,
      @NonNull LinearLayout instantPictureUploadDetails, @NonNull TextView uploadPath,
      @NonNull FrameLayout uploadPathLayout) {
    this.rootView = rootView;
    this.backupComposeView = backupComposeView;
    this.instantPictureUpload = instantPictureUpload;
    this.instantPictureUploadCheckBox = instantPictureUploadCheckBox;
    this.instantPictureUploadDetails = instantPictureUploadDetails;
    this.uploadPath = uploadPath;
    this.uploadPathLayout = uploadPathLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSettingsInstantpictureuploadBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at runtime, so a null parent is turned away here with the message
    // "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the children to parent and returns it; the return value is unused because parent is
    // bound directly.
    inflater.inflate(R.layout.view_settings_instantpictureupload, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewSettingsInstantpictureuploadBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      // Order here sets which missing ID is reported: backupComposeView is checked first and
      // uploadPathLayout last.
      id = R.id.backupComposeView;
      ComposeView backupComposeView = ViewBindings.findChildViewById(rootView, id);
      if (backupComposeView == null) {
        break missingId;
      }

      id = R.id.instantPictureUpload;
      RelativeLayout instantPictureUpload = ViewBindings.findChildViewById(rootView, id);
      if (instantPictureUpload == null) {
        break missingId;
      }

      id = R.id.instantPictureUploadCheckBox;
      // findChildViewById is generic, so each result is assigned to the declared widget type
      // without an explicit cast; a view of another type under this ID would throw
      // ClassCastException at this assignment.
      AppCompatCheckBox instantPictureUploadCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (instantPictureUploadCheckBox == null) {
        break missingId;
      }

      id = R.id.instantPictureUploadDetails;
      LinearLayout instantPictureUploadDetails = ViewBindings.findChildViewById(rootView, id);
      if (instantPictureUploadDetails == null) {
        break missingId;
      }

      id = R.id.uploadPath;
      TextView uploadPath = ViewBindings.findChildViewById(rootView, id);
      if (uploadPath == null) {
        break missingId;
      }

      id = R.id.uploadPathLayout;
      FrameLayout uploadPathLayout = ViewBindings.findChildViewById(rootView, id);
      if (uploadPathLayout == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded.
      return new ViewSettingsInstantpictureuploadBinding(rootView, backupComposeView,
          instantPictureUpload, instantPictureUploadCheckBox, instantPictureUploadDetails,
          uploadPath, uploadPathLayout);
    }
    // Turns the ID into its resource name for the message; unknown IDs make getResourceName throw
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
