/*
 * Binds a row with a check box and two TextViews, inflated into a caller-supplied parent that then
 * serves as the binding's root. bind finds the check box and title through id constants from
 * library resource classes, and the label through the app's own R. The layout must declare those
 * exact ids, or bind throws naming the first one it cannot find.
 */
package nl.cyrolia.stack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.cyrolia.stack.R;

public final class ViewLabelCheckboxBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatCheckBox checkbox;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView title;

  private ViewLabelCheckboxBinding(@NonNull View rootView, @NonNull AppCompatCheckBox checkbox,
      @NonNull TextView label, @NonNull TextView title) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.label = label;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLabelCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This two-argument call attaches the views to parent, and the parent, not a new root, is what
    // bind searches and what getRoot returns.
    inflater.inflate(R.layout.view_label_checkbox, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewLabelCheckboxBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // This id comes from the appcompat library's R class, so only a view declared with that id
      // is found; a view with an app-defined checkbox id makes this lookup break out.
      id = androidx.appcompat.R.id.checkbox;
      AppCompatCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // title is looked up last, through androidx.media.R, so when label and title are both absent
      // the error names label.
      id = androidx.media.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ViewLabelCheckboxBinding(rootView, checkbox, label, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
