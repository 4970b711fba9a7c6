/*
 * Binds the node_row_view_grid_layout views, which are inflated straight into a caller's parent,
 * to eight typed child references. inflate adds the layout's children to parent and then binds
 * parent itself, so getRoot returns that parent rather than a view of the layout's own. bind looks
 * the children up in a fixed order and stops at the first absent one, reporting it by resource
 * name.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class NodeRowViewGridLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View filter;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView offline;

  @NonNull
  public final AppCompatCheckBox selected;

  @NonNull
  public final ImageView share;

  @NonNull
  public final View videoOverlay;

  @NonNull
  public final ImageView videoPlayIcon;

  private NodeRowViewGridLayoutBinding(@NonNull View rootView, @NonNull View filter,
      @NonNull ImageView icon, @NonNull TextView name, @NonNull ImageView offline,
      @NonNull AppCompatCheckBox selected, @NonNull ImageView share,
      @NonNull View videoOverlay, @NonNull ImageView videoPlayIcon) {
    this.rootView = rootView;
    this.filter = filter;
    this.icon = icon;
    this.name = name;
    this.offline = offline;
    this.selected = selected;
    this.share = share;
    this.videoOverlay = videoOverlay;
    this.videoPlayIcon = videoPlayIcon;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * A parent is mandatory because the layout's views go directly into it; there is no detached
   * variant.
   */
  @NonNull
  public static NodeRowViewGridLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails with the message "parent" before the inflater is touched, despite the NonNull
    // annotation.
    if (parent == null) {
        throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, so parent now holds the children that bind
    // searches for.
    inflater.inflate(R.layout.node_row_view_grid_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static NodeRowViewGridLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.filter;
      View filter = ViewBindings.findChildViewById(rootView, id);
      if (filter == null) {
        break missingId;
      }

      // This id comes from the androidx.media R class, not the app's R, so the icon child must
      // carry that id to be found.
      id = androidx.media.R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.offline;
      ImageView offline = ViewBindings.findChildViewById(rootView, id);
      if (offline == null) {
        break missingId;
      }

      id = R.id.selected;
      AppCompatCheckBox selected = ViewBindings.findChildViewById(rootView, id);
      if (selected == null) {
        break missingId;
      }

      id = R.id.share;
      ImageView share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.video_overlay;
      View videoOverlay = ViewBindings.findChildViewById(rootView, id);
      if (videoOverlay == null) {
        break missingId;
      }

      id = R.id.video_play_icon;
      ImageView videoPlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayIcon == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed; rootView is passed without a cast, so any
      // View type is accepted as root.
      return new NodeRowViewGridLayoutBinding(rootView, filter, icon, name, offline, selected, share,
          videoOverlay, videoPlayIcon);
    }
    // id names the first failed lookup, e.g. R.id.name when filter and icon were both found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
