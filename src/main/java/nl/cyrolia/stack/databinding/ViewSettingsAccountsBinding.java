/*
 * Gives typed access to the settings accounts layout: a text view and a RelativeLayout named
 * accounts. The layout is inflated into a parent that becomes the root, and bind resolves both
 * children, throwing with the resource name of the first one it cannot find.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class ViewSettingsAccountsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView accountTextView;

  @NonNull
  public final RelativeLayout accounts;

  private ViewSettingsAccountsBinding(@NonNull View rootView, @NonNull TextView accountTextView,
      @NonNull RelativeLayout accounts) {
    this.rootView = rootView;
    this.accountTextView = accountTextView;
    this.accounts = accounts;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSettingsAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with the message "parent", since the annotation is not checked at
    // runtime.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Adds the layout's children to parent; parent then serves as root for the lookups in bind.
    inflater.inflate(R.layout.view_settings_accounts, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewSettingsAccountsBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      // accountTextView is checked before accounts, so it is the one reported when both are
      // missing.
      id = R.id.accountTextView;
      TextView accountTextView = ViewBindings.findChildViewById(rootView, id);
      if (accountTextView == null) {
        break missingId;
      }

      id = R.id.accounts;
      RelativeLayout accounts = ViewBindings.findChildViewById(rootView, id);
      if (accounts == null) {
        break missingId;
      }

      return new ViewSettingsAccountsBinding(rootView, accountTextView, accounts);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
