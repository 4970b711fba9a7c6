/*
 * Binds the fragment_camera_image_viewer layout, with a RelativeLayout root holding two Buttons, a
 * LinearLayout and an AppCompatImageView, each found by ID. inflate builds the tree and hands its
 * root to bind; bind returns a fully populated binding or throws a NullPointerException naming the
 * first missing ID, and the public fields are then read directly by callers.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class FragmentCameraImageViewerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button again;

  @NonNull
  public final LinearLayout buttonHolder;

  /**
   * The field name matches the ID capturedIMage exactly, capitals included, because bind looks it
   * up by that ID.
   */
  @NonNull
  public final AppCompatImageView capturedIMage;

  @NonNull
  public final Button ok;

  /**
   * Private; bind calls it only after all four lookups have returned views.
   */
  private FragmentCameraImageViewerBinding(@NonNull RelativeLayout rootView, @NonNull Button again,
      @NonNull LinearLayout buttonHolder, @NonNull AppCompatImageView capturedIMage,
      @NonNull Button ok) {
    this.rootView = rootView;
    this.again = again;
    this.buttonHolder = buttonHolder;
    this.capturedIMage = capturedIMage;
    this.ok = ok;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraImageViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent for layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraImageViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_camera_image_viewer, parent, false);
    // attachToParent true with a null parent makes addView throw NullPointerException before any
    // lookup runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraImageViewerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked in field order: again, buttonHolder, capturedIMage, ok; the first null ends the
      // search.
      id = R.id.again;
      Button again = ViewBindings.findChildViewById(rootView, id);
      if (again == null) {
        break missingId;
      }

      id = R.id.buttonHolder;
      LinearLayout buttonHolder = ViewBindings.findChildViewById(rootView, id);
      if (buttonHolder == null) {
        break missingId;
      }

      id = R.id.capturedIMage;
      AppCompatImageView capturedIMage = ViewBindings.findChildViewById(rootView, id);
      if (capturedIMage == null) {
        break missingId;
      }

      id = R.id.ok;
      Button ok = ViewBindings.findChildViewById(rootView, id);
      if (ok == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other type throws
      // ClassCastException here.
      return new FragmentCameraImageViewerBinding((RelativeLayout) rootView, again, buttonHolder,
          capturedIMage, ok);
    }
    // getResourceName turns the failing id into package:type/entry, so a missing ok button gives a
    // message ending in id/ok.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
