/*
 * Binds a view holding a RecyclerView and a TextView. inflate adds the layout directly to the
 * given parent and binds that parent. bind requires both views, throwing a NullPointerException
 * named after the first one it cannot find.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class UploadsViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RecyclerView uploads;

  private UploadsViewBinding(@NonNull View rootView, @NonNull TextView emptyView,
      @NonNull RecyclerView uploads) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.uploads = uploads;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadsViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is only an annotation, so this check turns a null parent into an immediate
    // NullPointerException labelled parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.uploads_view, parent);
    return bind(parent);
  }

  @NonNull
  public static UploadsViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // emptyView is checked before uploads, so when both are absent the message names emptyView.
    missingId: {
      id = R.id.emptyView;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.uploads;
      RecyclerView uploads = ViewBindings.findChildViewById(rootView, id);
      if (uploads == null) {
        break missingId;
      }

      return new UploadsViewBinding(rootView, emptyView, uploads);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
