/*
 * Binds the sort dialog layout, whose root is itself a RadioGroup, to typed fields for its seven
 * radio buttons. inflate builds the view tree and hands it to bind, and bind can also wrap a tree
 * inflated elsewhere. bind looks the buttons up one at a time in a fixed order and stops at the
 * first one that is absent, so only that one is reported.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class SortByDialogBinding implements ViewBinding {
  @NonNull
  private final RadioGroup rootView;

  /**
   * This is the same object as the private rootView, since bind casts the root once for this field
   * and again for the constructor's root argument.
   */
  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final AppCompatRadioButton sortAzAsc;

  @NonNull
  public final AppCompatRadioButton sortAzDesc;

  @NonNull
  public final AppCompatRadioButton sortFolder;

  @NonNull
  public final AppCompatRadioButton sortModifiedAsc;

  @NonNull
  public final AppCompatRadioButton sortModifiedDesc;

  @NonNull
  public final AppCompatRadioButton sortSizeAsc;

  @NonNull
  public final AppCompatRadioButton sortSizeDesc;

  private SortByDialogBinding(@NonNull RadioGroup rootView, @NonNull RadioGroup radioGroup,
      @NonNull AppCompatRadioButton sortAzAsc, @NonNull AppCompatRadioButton sortAzDesc,
      @NonNull AppCompatRadioButton sortFolder, @NonNull AppCompatRadioButton sortModifiedAsc,
      @NonNull AppCompatRadioButton sortModifiedDesc, @NonNull AppCompatRadioButton sortSizeAsc,
      @NonNull AppCompatRadioButton sortSizeDesc) {
    this.rootView = rootView;
    this.radioGroup = radioGroup;
    this.sortAzAsc = sortAzAsc;
    this.sortAzDesc = sortAzDesc;
    this.sortFolder = sortFolder;
    this.sortModifiedAsc = sortModifiedAsc;
    this.sortModifiedDesc = sortModifiedDesc;
    this.sortSizeAsc = sortSizeAsc;
    this.sortSizeDesc = sortSizeDesc;
  }

  @Override
  @NonNull
  public RadioGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static SortByDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SortByDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching on its own, so the root joins parent only
    // when attachToParent is true, and that case requires a non-null parent.
    View root = inflater.inflate(R.layout.sort_by_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SortByDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // The root is the radio group, so this cast runs before any lookup and throws
      // ClassCastException if the layout's root is any other view type.
      RadioGroup radioGroup = (RadioGroup) rootView;

      // The lookup order decides which id is reported when several are missing: with sortAzAsc
      // present but both size buttons gone, the error names sortSizeAsc because it is checked
      // first.
      id = R.id.sortAzAsc;
      AppCompatRadioButton sortAzAsc = ViewBindings.findChildViewById(rootView, id);
      if (sortAzAsc == null) {
        break missingId;
      }

      id = R.id.sortAzDesc;
      AppCompatRadioButton sortAzDesc = ViewBindings.findChildViewById(rootView, id);
      if (sortAzDesc == null) {
        break missingId;
      }

      id = R.id.sortFolder;
      AppCompatRadioButton sortFolder = ViewBindings.findChildViewById(rootView, id);
      if (sortFolder == null) {
        break missingId;
      }

      id = R.id.sortModifiedAsc;
      AppCompatRadioButton sortModifiedAsc = ViewBindings.findChildViewById(rootView, id);
      if (sortModifiedAsc == null) {
        break missingId;
      }

      id = R.id.sortModifiedDesc;
      AppCompatRadioButton sortModifiedDesc = ViewBindings.findChildViewById(rootView, id);
      if (sortModifiedDesc == null) {
        break missingId;
      }

      id = R.id.sortSizeAsc;
      AppCompatRadioButton sortSizeAsc = ViewBindings.findChildViewById(rootView, id);
      if (sortSizeAsc == null) {
        break missingId;
      }

      id = R.id.sortSizeDesc;
      AppCompatRadioButton sortSizeDesc = ViewBindings.findChildViewById(rootView, id);
      if (sortSizeDesc == null) {
        break missingId;
      }

      return new SortByDialogBinding((RadioGroup) rootView, radioGroup, sortAzAsc, sortAzDesc,
          sortFolder, sortModifiedAsc, sortModifiedDesc, sortSizeAsc, sortSizeDesc);
    }
    // Control reaches here only through a break, so id is the id of the lookup that returned null;
    // getResourceName turns it into a readable package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
