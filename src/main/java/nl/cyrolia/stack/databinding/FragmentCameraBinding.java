/*
 * Binds the fragment_camera layout, with a FrameLayout root holding an ImageButton, a plain View
 * and an AutoFitSurfaceView found by ID. inflate creates and optionally attaches the tree, then
 * calls bind, which stops with a NullPointerException at the first ID it cannot find.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.camera.AutoFitSurfaceView;

public final class FragmentCameraBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton captureButton;

  @NonNull
  public final View overlay;

  @NonNull
  public final AutoFitSurfaceView viewFinder;

  /**
   * Private; reached only through bind with views already checked non-null.
   */
  private FragmentCameraBinding(@NonNull FrameLayout rootView, @NonNull ImageButton captureButton,
      @NonNull View overlay, @NonNull AutoFitSurfaceView viewFinder) {
    this.rootView = rootView;
    this.captureButton = captureButton;
    this.overlay = overlay;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching is handled separately below, so parent must be
    // non-null only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The layout IDs here are snake_case (capture_button, view_finder) while the fields are
      // camelCase; only these lookup lines link the two, so renaming an ID means changing both the
      // layout and the lookup.
      id = R.id.capture_button;
      ImageButton captureButton = ViewBindings.findChildViewById(rootView, id);
      if (captureButton == null) {
        break missingId;
      }

      id = R.id.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.view_finder;
      AutoFitSurfaceView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      // The FrameLayout cast throws ClassCastException if the root has any other type.
      return new FragmentCameraBinding((FrameLayout) rootView, captureButton, overlay, viewFinder);
    }
    // Reached only by a break; the message gives the missing entry's resource name, such as
    // id/view_finder.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
