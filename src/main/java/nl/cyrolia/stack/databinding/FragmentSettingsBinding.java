/*
 * Binds the fragment_settings layout, whose root is a ScrollView, to 21 typed child views:
 * TextView rows, RelativeLayout rows with their AppCompatCheckBox toggles, two ComposeView hosts
 * and the app's own settings views. Both inflate overloads inflate the layout and pass its root to
 * bind, which resolves each id in turn and calls the private constructor only after every lookup
 * succeeds. An instance therefore never holds a null child view, and a layout missing any of the
 * ids fails with an exception instead of producing a partial binding.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.settings.BytesUsedView;
import nl.cyrolia.stack.android.settings.InstantPictureUploadView;
import nl.cyrolia.stack.android.settings.InstantVideoUploadView;
import nl.cyrolia.stack.android.settings.LabelCheckBoxView;

public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Typed as ScrollView because bind casts the given root to it; getRoot returns this narrower
   * type in place of View.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * These public final fields are set once in the constructor and are never null on a binding
   * returned by bind.
   */
  @NonNull
  public final TextView PrivacyPolicy;

  @NonNull
  public final RelativeLayout analytics;

  @NonNull
  public final AppCompatCheckBox analyticsCheckBox;

  @NonNull
  public final ComposeView biometricsSetupComposeView;

  @NonNull
  public final LabelCheckBoxView chromecastImageQuality;

  @NonNull
  public final AppCompatCheckBox debugLogCheckBox;

  @NonNull
  public final BytesUsedView diskUsageView;

  @NonNull
  public final RelativeLayout enableScanLayout;

  @NonNull
  public final RelativeLayout enabledDebugLog;

  @NonNull
  public final TextView feedback;

  @NonNull
  public final TextView help;

  @NonNull
  public final InstantPictureUploadView instantPictureUploadView;

  @NonNull
  public final RelativeLayout instantUploadWifiOnly;

  @NonNull
  public final AppCompatCheckBox instantUploadWifiOnlyCheckBox;

  @NonNull
  public final InstantVideoUploadView instantVideoUploadView;

  @NonNull
  public final TextView review;

  @NonNull
  public final AppCompatCheckBox saveScansLocal;

  @NonNull
  public final TextView trash;

  @NonNull
  public final ComposeView usersComposeView;

  @NonNull
  public final TextView version;

  @NonNull
  public final LinearLayout versionSection;

  /**
   * Parameters are positional and several share a type: six TextViews, four RelativeLayouts, four
   * AppCompatCheckBoxes and two ComposeViews. Swapping two arguments of the same type still
   * compiles but wires fields to the wrong views, so the argument list in bind must keep exactly
   * this order.
   */
  private FragmentSettingsBinding(@NonNull ScrollView rootView,
      @NonNull TextView PrivacyPolicy, @NonNull RelativeLayout analytics,
      @NonNull AppCompatCheckBox analyticsCheckBox,
      @NonNull ComposeView biometricsSetupComposeView,
      @NonNull LabelCheckBoxView chromecastImageQuality,
      @NonNull AppCompatCheckBox debugLogCheckBox, @NonNull BytesUsedView diskUsageView,
      @NonNull RelativeLayout enableScanLayout, @NonNull RelativeLayout enabledDebugLog,
      @NonNull TextView feedback, @NonNull TextView help,
      @NonNull InstantPictureUploadView instantPictureUploadView,
      @NonNull RelativeLayout instantUploadWifiOnly,
      @NonNull AppCompatCheckBox instantUploadWifiOnlyCheckBox,
      @NonNull InstantVideoUploadView instantVideoUploadView, @NonNull TextView review,
      @NonNull AppCompatCheckBox saveScansLocal, @NonNull TextView trash,
      @NonNull ComposeView usersComposeView, @NonNull TextView version,
      @NonNull LinearLayout versionSection) {
    this.rootView = rootView;
    this.PrivacyPolicy = PrivacyPolicy;
    this.analytics = analytics;
    this.analyticsCheckBox = analyticsCheckBox;
    this.biometricsSetupComposeView = biometricsSetupComposeView;
    this.chromecastImageQuality = chromecastImageQuality;
    this.debugLogCheckBox = debugLogCheckBox;
    this.diskUsageView = diskUsageView;
    this.enableScanLayout = enableScanLayout;
    this.enabledDebugLog = enabledDebugLog;
    this.feedback = feedback;
    this.help = help;
    this.instantPictureUploadView = instantPictureUploadView;
    this.instantUploadWifiOnly = instantUploadWifiOnly;
    this.instantUploadWifiOnlyCheckBox = instantUploadWifiOnlyCheckBox;
    this.instantVideoUploadView = instantVideoUploadView;
    this.review = review;
    this.saveScansLocal = saveScansLocal;
    this.trash = trash;
    this.usersComposeView = usersComposeView;
    this.version = version;
    this.versionSection = versionSection;
  }

  /**
   * Overrides ViewBinding's getRoot with the narrower ScrollView return type, so callers get the
   * root without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Leaves the root detached and without a parent to derive layout params from; a caller that
   * needs those params uses the three-argument overload.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the returned view is the ScrollView itself; passing true
    // would return parent instead, which bind would then treat as the root.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // When true, this needs a non-null parent, because addView on a null parent throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block, leaving its id for the error below.
    int id;
    missingId: {
      // Lookups run in this fixed order, starting with PrivacyPolicy. Only the first failing id
      // survives to the error, so the order decides which view a broken layout reports.
      id = R.id.PrivacyPolicy;
      // findChildViewById is generic, so the cast to TextView happens on this assignment: a view
      // that has the right id but a different class throws ClassCastException here, not the
      // missing-view error.
      TextView PrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (PrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.analytics;
      RelativeLayout analytics = ViewBindings.findChildViewById(rootView, id);
      if (analytics == null) {
        break missingId;
      }

      id = R.id.analyticsCheckBox;
      AppCompatCheckBox analyticsCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (analyticsCheckBox == null) {
        break missingId;
      }

      id = R.id.biometricsSetupComposeView;
      ComposeView biometricsSetupComposeView = ViewBindings.findChildViewById(rootView, id);
      if (biometricsSetupComposeView == null) {
        break missingId;
      }

      id = R.id.chromecastImageQuality;
      LabelCheckBoxView chromecastImageQuality = ViewBindings.findChildViewById(rootView, id);
      if (chromecastImageQuality == null) {
        break missingId;
      }

      id = R.id.debugLogCheckBox;
      AppCompatCheckBox debugLogCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (debugLogCheckBox == null) {
        break missingId;
      }

      id = R.id.diskUsageView;
      BytesUsedView diskUsageView = ViewBindings.findChildViewById(rootView, id);
      if (diskUsageView == null) {
        break missingId;
      }

      id = R.id.enableScanLayout;
      RelativeLayout enableScanLayout = ViewBindings.findChildViewById(rootView, id);
      if (enableScanLayout == null) {
        break missingId;
      }

      id = R.id.enabledDebugLog;
      RelativeLayout enabledDebugLog = ViewBindings.findChildViewById(rootView, id);
      if (enabledDebugLog == null) {
        break missingId;
      }

      id = R.id.feedback;
      TextView feedback = ViewBindings.findChildViewById(rootView, id);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.help;
      TextView help = ViewBindings.findChildViewById(rootView, id);
      if (help == null) {
        break missingId;
      }

      id = R.id.instantPictureUploadView;
      InstantPictureUploadView instantPictureUploadView = ViewBindings.findChildViewById(rootView, id);
      if (instantPictureUploadView == null) {
        break missingId;
      }

      id = R.id.instantUploadWifiOnly;
      RelativeLayout instantUploadWifiOnly = ViewBindings.findChildViewById(rootView, id);
      if (instantUploadWifiOnly == null) {
        break missingId;
      }

      id = R.id.instantUploadWifiOnlyCheckBox;
      AppCompatCheckBox instantUploadWifiOnlyCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (instantUploadWifiOnlyCheckBox == null) {
        break missingId;
      }

      id = R.id.instantVideoUploadView;
      InstantVideoUploadView instantVideoUploadView = ViewBindings.findChildViewById(rootView, id);
      if (instantVideoUploadView == null) {
        break missingId;
      }

      id = R.id.review;
      TextView review = ViewBindings.findChildViewById(rootView, id);
      if (review == null) {
        break missingId;
      }

      id = R.id.saveScansLocal;
      AppCompatCheckBox saveScansLocal = ViewBindings.findChildViewById(rootView, id);
      if (saveScansLocal == null) {
        break missingId;
      }

      id = R.id.trash;
      TextView trash = ViewBindings.findChildViewById(rootView, id);
      if (trash == null) {
        break missingId;
      }

      id = R.id.usersComposeView;
      ComposeView usersComposeView = ViewBindings.findChildViewById(rootView, id);
      if (usersComposeView == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      id = R.id.versionSection;
      LinearLayout versionSection = ViewBindings.findChildViewById(rootView, id);
      if (versionSection == null) {
        break missingId;
      }

      // The argument order mirrors the constructor's parameter list. The cast requires the layout
      // root to be a ScrollView; otherwise it throws ClassCastException.
      return new FragmentSettingsBinding((ScrollView) rootView, PrivacyPolicy, analytics,
          analyticsCheckBox, biometricsSetupComposeView, chromecastImageQuality, debugLogCheckBox,
          diskUsageView, enableScanLayout, enabledDebugLog, feedback, help, instantPictureUploadView,
          instantUploadWifiOnly, instantUploadWifiOnlyCheckBox, instantVideoUploadView, review,
          saveScansLocal, trash, usersComposeView, version, versionSection);
    }
    // Worked case: with help and trash both absent, the lookups for PrivacyPolicy through feedback
    // pass, help fails first and the message names help; trash is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
