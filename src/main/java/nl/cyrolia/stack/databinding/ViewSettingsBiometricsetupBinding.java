/*
 * Binds the biometric setup settings layout to three ComposeView hosts named
 * biometricsCredentials, biometricsPasscode and biometricsStrong. The layout is inflated into a
 * caller's parent, which becomes the root, and bind finds each host in that order. A host that
 * cannot be found stops binding with a NullPointerException naming its resource, so no binding
 * ever holds a null host.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class ViewSettingsBiometricsetupBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ComposeView biometricsCredentials;

  @NonNull
  public final ComposeView biometricsPasscode;

  @NonNull
  public final ComposeView biometricsStrong;

  private ViewSettingsBiometricsetupBinding(@NonNull View rootView,
      @NonNull ComposeView biometricsCredentials, @NonNull ComposeView biometricsPasscode,
      @NonNull ComposeView biometricsStrong) {
    this.rootView = rootView;
    this.biometricsCredentials = biometricsCredentials;
    this.biometricsPasscode = biometricsPasscode;
    this.biometricsStrong = biometricsStrong;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSettingsBiometricsetupBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly because @NonNull is only an annotation; the message is "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The children land inside parent, and parent is passed to bind as the root.
    inflater.inflate(R.layout.view_settings_biometricsetup, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewSettingsBiometricsetupBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      // id is set before every lookup so the failure path below reports the exact host that was
      // missing.
      id = R.id.biometricsCredentials;
      ComposeView biometricsCredentials = ViewBindings.findChildViewById(rootView, id);
      if (biometricsCredentials == null) {
        break missingId;
      }

      id = R.id.biometricsPasscode;
      ComposeView biometricsPasscode = ViewBindings.findChildViewById(rootView, id);
      if (biometricsPasscode == null) {
        break missingId;
      }

      id = R.id.biometricsStrong;
      ComposeView biometricsStrong = ViewBindings.findChildViewById(rootView, id);
      if (biometricsStrong == null) {
        break missingId;
      }

      return new ViewSettingsBiometricsetupBinding(rootView, biometricsCredentials,
          biometricsPasscode, biometricsStrong);
    }
    // Resolves the numeric ID to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
