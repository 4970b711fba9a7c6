/*
 * Binds the view_jcplayer layout, a RelativeLayout root holding five ImageButtons, a LinearLayout,
 * a ProgressBar, a SeekBar and three TextViews. inflate builds the tree and passes it to bind, and
 * bind can also wrap a tree inflated elsewhere. bind looks up eleven child views by id in a fixed
 * order and throws a NullPointerException named after the first missing id. The root is cast
 * rather than looked up.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class ViewJcplayerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnForward;

  @NonNull
  public final ImageButton btnNext;

  @NonNull
  public final ImageButton btnPlay;

  @NonNull
  public final ImageButton btnPrev;

  @NonNull
  public final ImageButton btnRewind;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ProgressBar progressBarPlayer;

  /**
   * This is not a child view: bind fills it with the root itself, so it and getRoot return the
   * same RelativeLayout.
   */
  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView txtCurrentDuration;

  @NonNull
  public final TextView txtCurrentMusic;

  @NonNull
  public final TextView txtTotalDuration;

  private ViewJcplayerBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton btnForward,
      @NonNull ImageButton btnNext, @NonNull ImageButton btnPlay, @NonNull ImageButton btnPrev,
      @NonNull ImageButton btnRewind, @NonNull LinearLayout linearLayout,
      @NonNull ProgressBar progressBarPlayer, @NonNull RelativeLayout relativeLayout,
      @NonNull SeekBar seekBar, @NonNull TextView txtCurrentDuration,
      @NonNull TextView txtCurrentMusic, @NonNull TextView txtTotalDuration) {
    this.rootView = rootView;
    this.btnForward = btnForward;
    this.btnNext = btnNext;
    this.btnPlay = btnPlay;
    this.btnPrev = btnPrev;
    this.btnRewind = btnRewind;
    this.linearLayout = linearLayout;
    this.progressBarPlayer = progressBarPlayer;
    this.relativeLayout = relativeLayout;
    this.seekBar = seekBar;
    this.txtCurrentDuration = txtCurrentDuration;
    this.txtCurrentMusic = txtCurrentMusic;
    this.txtTotalDuration = txtTotalDuration;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewJcplayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewJcplayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout parameters; attaching happens on the next lines and
    // only when attachToParent is true, and in that case parent must not be null.
    View root = inflater.inflate(R.layout.view_jcplayer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewJcplayerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // The ids use snake_case names such as btn_forward while the fields are camelCase, so a
      // rename in the layout must match these R.id constants or the lookup breaks out.
      id = R.id.btn_forward;
      ImageButton btnForward = ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      id = R.id.btn_next;
      ImageButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_play;
      ImageButton btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btn_prev;
      ImageButton btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.btn_rewind;
      ImageButton btnRewind = ViewBindings.findChildViewById(rootView, id);
      if (btnRewind == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar_player;
      ProgressBar progressBarPlayer = ViewBindings.findChildViewById(rootView, id);
      if (progressBarPlayer == null) {
        break missingId;
      }

      // The cast sits midway through the lookups, so a root of the wrong type only surfaces as
      // ClassCastException after the first seven lookups have succeeded; a missing earlier view is
      // reported first.
      RelativeLayout relativeLayout = (RelativeLayout) rootView;

      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.txt_current_duration;
      TextView txtCurrentDuration = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrentDuration == null) {
        break missingId;
      }

      id = R.id.txt_current_music;
      TextView txtCurrentMusic = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrentMusic == null) {
        break missingId;
      }

      id = R.id.txt_total_duration;
      TextView txtTotalDuration = ViewBindings.findChildViewById(rootView, id);
      if (txtTotalDuration == null) {
        break missingId;
      }

      // rootView is cast a second time for the constructor; it is the same object as
      // relativeLayout, which the constructor also stores in its own field.
      return new ViewJcplayerBinding((RelativeLayout) rootView, btnForward, btnNext, btnPlay,
          btnPrev, btnRewind, linearLayout, progressBarPlayer, relativeLayout, seekBar,
          txtCurrentDuration, txtCurrentMusic, txtTotalDuration);
    }
    // For instance, if only txt_total_duration is missing, all ten earlier lookups succeed and id
    // ends as R.id.txt_total_duration, which getResourceName renders in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
