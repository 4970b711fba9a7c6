/*
 * Binds the node_row_view_linear_layout views to eight typed children, including two nested
 * containers, iconLayout and rightIconLayout. As with the grid row, inflate puts the layout's
 * children directly into the caller's parent and binds that parent, so the parent becomes the
 * root. bind checks each child in turn and throws with the resource name of the first one missing,
 * so a holder is built only when all of them are present.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class NodeRowViewLinearLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView details;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final RelativeLayout iconLayout;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView offline;

  @NonNull
  public final LinearLayout rightIconLayout;

  @NonNull
  public final AppCompatCheckBox selected;

  @NonNull
  public final ImageView share;

  private NodeRowViewLinearLayoutBinding(@NonNull View rootView, @NonNull TextView details,
      @NonNull AppCompatImageView icon, @NonNull RelativeLayout iconLayout,
      @NonNull TextView name, @NonNull ImageView offline, @NonNull LinearLayout rightIconLayout,
      @NonNull AppCompatCheckBox selected, @NonNull ImageView share) {
    this.rootView = rootView;
    this.details = details;
    this.icon = icon;
    this.iconLayout = iconLayout;
    this.name = name;
    this.offline = offline;
    this.rightIconLayout = rightIconLayout;
    this.selected = selected;
    this.share = share;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NodeRowViewLinearLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Throws with the message "parent" when none is given; without a parent there would be no view
    // to search or to return from getRoot.
    if (parent == null) {
        throw new NullPointerException("parent");
    }
    // Attaches immediately; calling this twice on one parent adds a second set of children, and
    // bind then finds the first view matching each id.
    inflater.inflate(R.layout.node_row_view_linear_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static NodeRowViewLinearLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.details;
      TextView details = ViewBindings.findChildViewById(rootView, id);
      if (details == null) {
        break missingId;
      }

      // The icon id is read from androidx.media's R class, while every other id here comes from
      // the app's R.
      id = androidx.media.R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.iconLayout;
      // The generic return type means this line throws ClassCastException if the view at
      // iconLayout is not a RelativeLayout.
      RelativeLayout iconLayout = ViewBindings.findChildViewById(rootView, id);
      if (iconLayout == null) {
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

      id = R.id.rightIconLayout;
      LinearLayout rightIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightIconLayout == null) {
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

      return new NodeRowViewLinearLayoutBinding(rootView, details, icon, iconLayout, name, offline,
          rightIconLayout, selected, share);
    }
    // id names the failed child, e.g. R.id.offline when details, icon, iconLayout and name were
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
