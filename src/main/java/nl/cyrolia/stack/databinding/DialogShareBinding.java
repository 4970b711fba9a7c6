/*
 * Binds the dialog_share layout to typed fields. inflate builds the view tree from the layout
 * resource and passes its root to bind, which looks up seventeen required views by ID and hands
 * them, with the root, to the private constructor. The root must be a RelativeLayout, because bind
 * casts it. After that the binding only holds references and never queries the tree again, so
 * callers read the public fields directly and place getRoot's view themselves unless inflate
 * already attached it.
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
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.common.views.ClickableLinkView;
import nl.cyrolia.stack.android.common.views.TopBarLoader;

public final class DialogShareBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; typed as RelativeLayout so callers get the
   * concrete container without a cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView actualShareLink;

  @NonNull
  public final SwitchCompat allowUploads;

  @NonNull
  public final ClickableLinkView copyLink;

  @NonNull
  public final ClickableLinkView customLink;

  @NonNull
  public final TextView expirationDate;

  @NonNull
  public final SwitchCompat expirationDateSwitch;

  @NonNull
  public final ClickableLinkView getLink;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TopBarLoader loader;

  @NonNull
  public final TextView name;

  @NonNull
  public final SwitchCompat passwordProtectSwitch;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView shareDescription;

  @NonNull
  public final SwitchCompat shareDescriptionSwitch;

  @NonNull
  public final LinearLayout shareOptions;

  @NonNull
  public final SwitchCompat shareSwitch;

  @NonNull
  public final TextView size;

  /**
   * Private, so every instance comes from bind, and every argument is a non-null view found under
   * the same root.
   */
  private DialogShareBinding(@NonNull RelativeLayout rootView, @NonNull TextView actualShareLink,
      @NonNull SwitchCompat allowUploads, @NonNull ClickableLinkView copyLink,
      @NonNull ClickableLinkView customLink, @NonNull TextView expirationDate,
      @NonNull SwitchCompat expirationDateSwitch, @NonNull ClickableLinkView getLink,
      @NonNull ImageView icon, @NonNull TopBarLoader loader, @NonNull TextView name,
      @NonNull SwitchCompat passwordProtectSwitch, @NonNull View separator,
      @NonNull TextView shareDescription, @NonNull SwitchCompat shareDescriptionSwitch,
      @NonNull LinearLayout shareOptions, @NonNull SwitchCompat shareSwitch,
      @NonNull TextView size) {
    this.rootView = rootView;
    this.actualShareLink = actualShareLink;
    this.allowUploads = allowUploads;
    this.copyLink = copyLink;
    this.customLink = customLink;
    this.expirationDate = expirationDate;
    this.expirationDateSwitch = expirationDateSwitch;
    this.getLink = getLink;
    this.icon = icon;
    this.loader = loader;
    this.name = name;
    this.passwordProtectSwitch = passwordProtectSwitch;
    this.separator = separator;
    this.shareDescription = shareDescription;
    this.shareDescriptionSwitch = shareDescriptionSwitch;
    this.shareOptions = shareOptions;
    this.shareSwitch = shareSwitch;
    this.size = size;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given even when not attaching so LayoutInflater can build the root's layout
    // params; the false flag stops the inflater from adding the view, leaving that to the check
    // below.
    View root = inflater.inflate(R.layout.dialog_share, parent, false);
    // With attachToParent true, parent must be non-null or addView throws NullPointerException;
    // attaching happens before bind, so a missing view still throws after the root is already in
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShareBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its last value survives a break and names the view
    // that was not found.
    int id;
    // Each step assigns id before the lookup and breaks on null, so checks run in field order and
    // stop at the first absent view; later views are never looked up, and the exception names only
    // that first one.
    missingId: {
      id = R.id.actualShareLink;
      TextView actualShareLink = ViewBindings.findChildViewById(rootView, id);
      if (actualShareLink == null) {
        break missingId;
      }

      id = R.id.allowUploads;
      SwitchCompat allowUploads = ViewBindings.findChildViewById(rootView, id);
      if (allowUploads == null) {
        break missingId;
      }

      id = R.id.copyLink;
      ClickableLinkView copyLink = ViewBindings.findChildViewById(rootView, id);
      if (copyLink == null) {
        break missingId;
      }

      id = R.id.customLink;
      ClickableLinkView customLink = ViewBindings.findChildViewById(rootView, id);
      if (customLink == null) {
        break missingId;
      }

      id = R.id.expirationDate;
      TextView expirationDate = ViewBindings.findChildViewById(rootView, id);
      if (expirationDate == null) {
        break missingId;
      }

      id = R.id.expirationDateSwitch;
      SwitchCompat expirationDateSwitch = ViewBindings.findChildViewById(rootView, id);
      if (expirationDateSwitch == null) {
        break missingId;
      }

      id = R.id.getLink;
      ClickableLinkView getLink = ViewBindings.findChildViewById(rootView, id);
      if (getLink == null) {
        break missingId;
      }

      // This ID comes from androidx.media's R class rather than the app's R, so the lookup matches
      // the view in dialog_share that carries that library ID.
      id = androidx.media.R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.loader;
      TopBarLoader loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.passwordProtectSwitch;
      SwitchCompat passwordProtectSwitch = ViewBindings.findChildViewById(rootView, id);
      if (passwordProtectSwitch == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.shareDescription;
      TextView shareDescription = ViewBindings.findChildViewById(rootView, id);
      if (shareDescription == null) {
        break missingId;
      }

      id = R.id.shareDescriptionSwitch;
      SwitchCompat shareDescriptionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (shareDescriptionSwitch == null) {
        break missingId;
      }

      id = R.id.shareOptions;
      LinearLayout shareOptions = ViewBindings.findChildViewById(rootView, id);
      if (shareOptions == null) {
        break missingId;
      }

      id = R.id.shareSwitch;
      SwitchCompat shareSwitch = ViewBindings.findChildViewById(rootView, id);
      if (shareSwitch == null) {
        break missingId;
      }

      id = R.id.size;
      TextView size = ViewBindings.findChildViewById(rootView, id);
      if (size == null) {
        break missingId;
      }

      // Even when every child was found, this cast throws ClassCastException if rootView is not a
      // RelativeLayout.
      return new DialogShareBinding((RelativeLayout) rootView, actualShareLink, allowUploads,
          copyLink, customLink, expirationDate, expirationDateSwitch, getLink, icon, loader, name,
          passwordProtectSwitch, separator, shareDescription, shareDescriptionSwitch, shareOptions,
          shareSwitch, size);
    }
    // Reached only by a break. getResourceName returns the package:type/entry form, so a missing
    // allowUploads gives a message ending in id/allowUploads, thrown as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
