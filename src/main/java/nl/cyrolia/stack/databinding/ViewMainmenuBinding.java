/*
 * Holds references to the ten child views of the main menu layout, looked up once by ID. The
 * layout is inflated straight into a caller-supplied parent, which then serves as the binding's
 * root. bind checks each expected child in a fixed order and stops at the first absent one,
 * throwing a NullPointerException that names it, so a partial binding is never returned.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class ViewMainmenuBinding implements ViewBinding {
  /**
   * Root that child lookups ran against; when built through inflate this is the caller's parent,
   * not a view created here.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final TextView menuAllFiles;

  @NonNull
  public final TextView menuFavorites;

  @NonNull
  public final TextView menuPhotos;

  @NonNull
  public final TextView menuSettings;

  @NonNull
  public final TextView menuShares;

  @NonNull
  public final TextView menuTrash;

  @NonNull
  public final TextView menuUploads;

  @NonNull
  public final ImageView profileIcon;

  @NonNull
  public final TextView username;

  private ViewMainmenuBinding(@NonNull View rootView, @NonNull RelativeLayout header,
      @NonNull TextView menuAllFiles, @NonNull TextView menuFavorites,
      @NonNull TextView menuPhotos, @NonNull TextView menuSettings, @NonNull TextView menuShares,
      @NonNull TextView menuTrash, @NonNull TextView menuUploads, @NonNull ImageView profileIcon,
      @NonNull TextView username) {
    this.rootView = rootView;
    this.header = header;
    this.menuAllFiles = menuAllFiles;
    this.menuFavorites = menuFavorites;
    this.menuPhotos = menuPhotos;
    this.menuSettings = menuSettings;
    this.menuShares = menuShares;
    this.menuTrash = menuTrash;
    this.menuUploads = menuUploads;
    this.profileIcon = profileIcon;
    this.username = username;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMainmenuBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at runtime, so a null parent is rejected here with
    // the message "parent" before any inflation happens.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout's views to parent and returns parent, so the
    // result is dropped and parent itself becomes the root passed to bind.
    inflater.inflate(R.layout.view_mainmenu, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewMainmenuBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      // Each ID is stored before its lookup, so after a break id still holds the ID of the view
      // that was not found; a layout lacking both header and username reports only header.
      id = R.id.header;
      RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.menuAllFiles;
      TextView menuAllFiles = ViewBindings.findChildViewById(rootView, id);
      if (menuAllFiles == null) {
        break missingId;
      }

      id = R.id.menuFavorites;
      TextView menuFavorites = ViewBindings.findChildViewById(rootView, id);
      if (menuFavorites == null) {
        break missingId;
      }

      id = R.id.menuPhotos;
      TextView menuPhotos = ViewBindings.findChildViewById(rootView, id);
      if (menuPhotos == null) {
        break missingId;
      }

      id = R.id.menuSettings;
      TextView menuSettings = ViewBindings.findChildViewById(rootView, id);
      if (menuSettings == null) {
        break missingId;
      }

      id = R.id.menuShares;
      TextView menuShares = ViewBindings.findChildViewById(rootView, id);
      if (menuShares == null) {
        break missingId;
      }

      id = R.id.menuTrash;
      TextView menuTrash = ViewBindings.findChildViewById(rootView, id);
      if (menuTrash == null) {
        break missingId;
      }

      id = R.id.menuUploads;
      TextView menuUploads = ViewBindings.findChildViewById(rootView, id);
      if (menuUploads == null) {
        break missingId;
      }

      id = R.id.profileIcon;
      ImageView profileIcon = ViewBindings.findChildViewById(rootView, id);
      if (profileIcon == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null views.
      return new ViewMainmenuBinding(rootView, header, menuAllFiles, menuFavorites, menuPhotos,
          menuSettings, menuShares, menuTrash, menuUploads, profileIcon, username);
    }
    // getResourceName turns the numeric ID into its package-qualified resource name for a readable
    // message; it throws Resources.NotFoundException instead if the ID is unknown to these
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
