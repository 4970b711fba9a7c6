/*
 * Lets the user pick one of seven sort modes from a radio group and posts the choice on the
 * EventBus as a SortModeSelectedEvent. The current mode arrives through the fragment arguments and
 * pre-checks its radio button when the dialog is built. Picking a different button fires the
 * group's change listener, which posts the matching mode and dismisses. Tapping the already
 * checked button changes nothing, so a per-button click listener dismisses in that case instead.
 */
package nl.cyrolia.stack.android.common.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.nodes.SortFields;
import nl.cyrolia.stack.android.util.SuperAndroidQuery;

import org.greenrobot.eventbus.EventBus;

public class SelectSortModeDialog extends DialogFragment {

    public static final String TAG = "SelectSortModeDialog";
    private static final String KEY_CURRENT_SORT = "currentSort";
    private SortFields currentSort;

    /**
     * currentSort is stored in the arguments so it is restored with the fragment; build through
     * this factory so onCreate finds it.
     */
    public static SelectSortModeDialog newInstance(SortFields currentSort) {
        SelectSortModeDialog dialog = new SelectSortModeDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_CURRENT_SORT, currentSort);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentSort = (SortFields) getArguments().getSerializable(KEY_CURRENT_SORT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setTitle(R.string.sort_dialog_title);
        View v = getActivity().getLayoutInflater().inflate(R.layout.sort_by_dialog, null);
        builder.setView(v);
        SuperAndroidQuery $ = new SuperAndroidQuery(v);
        // getRadioId maps the current mode to its button. Checking it before the change listener
        // is attached below means this initial selection posts no event.
        $.id(R.id.radioGroup).getView(RadioGroup.class).check(currentSort.getRadioId());
        // Each listener records whether its button is checked now; only the button of the current
        // mode records true.
        $.id(R.id.sortAzAsc).getView(RadioButton.class).setOnClickListener(new RadioButtonClickListener($.id(R.id.sortAzAsc).getRadioButton().isChecked(), this));
        $.id(R.id.sortAzDesc).getView(RadioButton.class).setOnClickListener(new RadioButtonClickListener($.id(R.id.sortAzDesc).getRadioButton().isChecked(), this));
        $.id(R.id.sortModifiedAsc).getView(RadioButton.class).setOnClickListener(new RadioButtonClickListener($.id(R.id.sortModifiedAsc).getRadioButton().isChecked(), this));
        $.id(R.id.sortModifiedDesc).getView(RadioButton.class).setOnClickListener(new RadioButtonClickListener($.id(R.id.sortModifiedDesc).getRadioButton().isChecked(), this));
        $.id(R.id.sortSizeAsc).getView(RadioButton.class).setOnClickListener(new RadioButtonClickListener($.id(R.id.sortSizeAsc).getRadioButton().isChecked(), this));
        $.id(R.id.sortSizeDesc).getView(RadioButton.class).setOnClickListener(new RadioButtonClickListener($.id(R.id.sortSizeDesc).getRadioButton().isChecked(), this));
        $.id(R.id.sortFolder).getView(RadioButton.class).setOnClickListener(new RadioButtonClickListener($.id(R.id.sortFolder).getRadioButton().isChecked(), this));
        // Fires only when the checked button changes. Each case posts the mode for that button id
        // and closes the dialog; an unlisted id posts nothing and leaves the dialog open.
        $.id(R.id.radioGroup).getView(RadioGroup.class).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup,
                                         @IdRes int i) {
                switch (i) {
                    case R.id.sortAzAsc:
                        EventBus.getDefault().post(new SortModeSelectedEvent(SortFields.AZ_ASCENDING));
                        dismissAllowingStateLoss();
                        break;
                    case R.id.sortAzDesc:
                        EventBus.getDefault().post(new SortModeSelectedEvent(SortFields.AZ_DESCENDING));
                        dismissAllowingStateLoss();
                        break;
                    case R.id.sortModifiedAsc:
                        EventBus.getDefault().post(new SortModeSelectedEvent(SortFields.MODIFIED_ASCENDING));
                        dismissAllowingStateLoss();
                        break;
                    case R.id.sortModifiedDesc:
                        EventBus.getDefault().post(new SortModeSelectedEvent(SortFields.MODIFIED_DESCENDING));
                        dismissAllowingStateLoss();
                        break;
                    case R.id.sortSizeAsc:
                        EventBus.getDefault().post(new SortModeSelectedEvent(SortFields.SIZE_ASCENDING));
                        dismissAllowingStateLoss();
                        break;
                    case R.id.sortSizeDesc:
                        EventBus.getDefault().post(new SortModeSelectedEvent(SortFields.SIZE_DESCENDING));
                        dismissAllowingStateLoss();
                        break;
                    case R.id.sortFolder:
                        EventBus.getDefault().post(new SortModeSelectedEvent(SortFields.FOLDER));
                        dismissAllowingStateLoss();
                        break;
                }
            }
        });

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Replaces the window background with the dialog_bg colour, once getDialog() returns the
        // created dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.dialog_bg)));
    }

    /**
     * Dismisses the dialog when the already selected sort mode is tapped again.
     */
    private static class RadioButtonClickListener implements View.OnClickListener {

        private final boolean currentValue;
        private final SelectSortModeDialog dialog;

        private RadioButtonClickListener(boolean currentValue,
                                         SelectSortModeDialog dialog) {
            this.currentValue = currentValue;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            // A radio button is already checked when its click listener runs, so the right side is
            // true here. Tapping the current mode gives true == true and dismisses. Tapping
            // another gives false != true, leaving dismissal to the group listener.
            if (currentValue == ((AppCompatRadioButton) view).isChecked()) {
                dialog.dismissAllowingStateLoss();
            }
        }
    }
}
