/*
 * Binds the download_progressbar layout, with a FrameLayout root holding a ProgressBar and a
 * TextView found by ID. Either inflate overload ends in bind, which fails fast with a
 * NullPointerException naming the first ID it cannot find, so a layout edit that drops or renames
 * one of these IDs shows up when the binding is created, not later.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class DownloadProgressbarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final TextView offline;

  private DownloadProgressbarBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar downloadProgress, @NonNull TextView offline) {
    this.rootView = rootView;
    this.downloadProgress = downloadProgress;
    this.offline = offline;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadProgressbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching; the root's own layout_ attributes are then
    // ignored by the inflater.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadProgressbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater size the root for that parent without adding it;
    // the check below adds it only on request.
    View root = inflater.inflate(R.layout.download_progressbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadProgressbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked in field order: downloadProgress first, then offline.
      id = R.id.downloadProgress;
      ProgressBar downloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.offline;
      TextView offline = ViewBindings.findChildViewById(rootView, id);
      if (offline == null) {
        break missingId;
      }

      return new DownloadProgressbarBinding((FrameLayout) rootView, downloadProgress, offline);
    }
    // getResourceName maps the failing id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
