/*
 * Binds the notification_pause layout, a LinearLayout with previous, pause and next ImageButtons,
 * an icon and two TextViews, to typed fields. It looks up the same ids as NotificationPlayBinding
 * except that the middle button is btn_pause_notification rather than btn_play_notification. The
 * inflate overloads create the row and call bind, which resolves each child in order and throws
 * with the first missing id's resource name.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class NotificationPauseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnNextNotification;

  /**
   * This is the one field that differs from NotificationPlayBinding, whose middle button is
   * btnPlayNotification.
   */
  @NonNull
  public final ImageButton btnPauseNotification;

  @NonNull
  public final ImageButton btnPrevNotification;

  @NonNull
  public final ImageView iconPlayer;

  @NonNull
  public final TextView txtCurrentMusicNotification;

  @NonNull
  public final TextView txtDurationNotification;

  private NotificationPauseBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnNextNotification, @NonNull ImageButton btnPauseNotification,
      @NonNull ImageButton btnPrevNotification, @NonNull ImageView iconPlayer,
      @NonNull TextView txtCurrentMusicNotification, @NonNull TextView txtDurationNotification) {
    this.rootView = rootView;
    this.btnNextNotification = btnNextNotification;
    this.btnPauseNotification = btnPauseNotification;
    this.btnPrevNotification = btnPrevNotification;
    this.iconPlayer = iconPlayer;
    this.txtCurrentMusicNotification = txtCurrentMusicNotification;
    this.txtDurationNotification = txtDurationNotification;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationPauseBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached row; no parent supplies its layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationPauseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching is left to addView, which throws when
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.notification_pause, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationPauseBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_next_notification;
      ImageButton btnNextNotification = ViewBindings.findChildViewById(rootView, id);
      if (btnNextNotification == null) {
        break missingId;
      }

      // A layout with btn_play_notification instead of this id fails here, even if every other
      // child is present.
      id = R.id.btn_pause_notification;
      ImageButton btnPauseNotification = ViewBindings.findChildViewById(rootView, id);
      if (btnPauseNotification == null) {
        break missingId;
      }

      id = R.id.btn_prev_notification;
      ImageButton btnPrevNotification = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevNotification == null) {
        break missingId;
      }

      id = R.id.icon_player;
      ImageView iconPlayer = ViewBindings.findChildViewById(rootView, id);
      if (iconPlayer == null) {
        break missingId;
      }

      id = R.id.txt_current_music_notification;
      TextView txtCurrentMusicNotification = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrentMusicNotification == null) {
        break missingId;
      }

      id = R.id.txt_duration_notification;
      TextView txtDurationNotification = ViewBindings.findChildViewById(rootView, id);
      if (txtDurationNotification == null) {
        break missingId;
      }

      // The root must be a LinearLayout; the cast throws for any other root type.
      return new NotificationPauseBinding((LinearLayout) rootView, btnNextNotification,
          btnPauseNotification, btnPrevNotification, iconPlayer, txtCurrentMusicNotification,
          txtDurationNotification);
    }
    // id names the first child not found, e.g. R.id.icon_player when the three buttons were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
