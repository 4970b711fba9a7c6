/*
 * Holds references to the views of an audio player layout under a ConstraintLayout root: previous,
 * play and next image buttons, album art, a media title, progress and duration texts, a seek bar
 * and a nested LinearLayout. inflate builds the layout and passes it to bind. bind finds all nine
 * children by id in a fixed order and builds the holder only if every one is found. Since the
 * constructor is private and only bind calls it, no instance exists with a public field unset.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class AudioPlayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton Next;

  @NonNull
  public final ImageButton Play;

  @NonNull
  public final ImageButton Previous;

  @NonNull
  public final ImageView albumArt;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final TextView mediaTitle;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final SeekBar seekBar;

  private AudioPlayerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton Next,
      @NonNull ImageButton Play, @NonNull ImageButton Previous, @NonNull ImageView albumArt,
      @NonNull TextView durationText, @NonNull LinearLayout linearLayout3,
      @NonNull TextView mediaTitle, @NonNull TextView progressText, @NonNull SeekBar seekBar) {
    this.rootView = rootView;
    this.Next = Next;
    this.Play = Play;
    this.Previous = Previous;
    this.albumArt = albumArt;
    this.durationText = durationText;
    this.linearLayout3 = linearLayout3;
    this.mediaTitle = mediaTitle;
    this.progressText = progressText;
    this.seekBar = seekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached root that has no parent container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate from attaching and makes it return the ConstraintLayout itself; parent
    // still shapes its layout params, and it must be non-null if attachToParent is true, because
    // addView is then called on it.
    View root = inflater.inflate(R.layout.audio_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioPlayerBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; breaks out with the id of the first one missing.
    int id;
    missingId: {
      // The order only affects error reporting: if both Play and seekBar are absent, the exception
      // names Play because it is checked first.
      id = R.id.Next;
      ImageButton Next = ViewBindings.findChildViewById(rootView, id);
      if (Next == null) {
        break missingId;
      }

      id = R.id.Play;
      ImageButton Play = ViewBindings.findChildViewById(rootView, id);
      if (Play == null) {
        break missingId;
      }

      id = R.id.Previous;
      ImageButton Previous = ViewBindings.findChildViewById(rootView, id);
      if (Previous == null) {
        break missingId;
      }

      id = R.id.albumArt;
      ImageView albumArt = ViewBindings.findChildViewById(rootView, id);
      if (albumArt == null) {
        break missingId;
      }

      id = R.id.durationText;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      // The nested LinearLayout is required like the controls, so a layout without it makes bind
      // throw here.
      id = R.id.linearLayout3;
      LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout3 == null) {
        break missingId;
      }

      id = R.id.mediaTitle;
      TextView mediaTitle = ViewBindings.findChildViewById(rootView, id);
      if (mediaTitle == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      // All nine lookups have succeeded at this point; the cast requires a ConstraintLayout root.
      return new AudioPlayerBinding((ConstraintLayout) rootView, Next, Play, Previous, albumArt,
          durationText, linearLayout3, mediaTitle, progressText, seekBar);
    }
    // id holds whichever lookup broke out of the block, and getResourceName expands it to
    // package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
