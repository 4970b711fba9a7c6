package nl.cyrolia.stack.android.common.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.databinding.NewFolderDialogBinding;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks for the name of a new folder under the given parent. A confirmed, non-blank name is posted
 * as a NewFolderEvent; the screen that receives it creates the folder.
 */
public class AskFolderNameDialog extends DialogFragment {

    private static final String PARENT_ID = "parentId";

    public static AskFolderNameDialog newInstance(String parentId) {
        Bundle args = new Bundle();
        args.putString(PARENT_ID, parentId);
        AskFolderNameDialog dialog = new AskFolderNameDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String parentId = requireArguments().getString(PARENT_ID);
        final NewFolderDialogBinding binding = NewFolderDialogBinding.inflate(requireActivity().getLayoutInflater());
        return new AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme)
                .setView(binding.getRoot())
                .setPositiveButton(R.string.ok, (dialog, id) -> {
                    String name = binding.folderName.getText() == null ? "" : binding.folderName.getText().toString().trim();
                    if (!name.isEmpty()) {
                        EventBus.getDefault().post(new NewFolderEvent(parentId, name));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public static class NewFolderEvent {
        private final String parentId;
        private final String name;

        public NewFolderEvent(String parentId, String name) {
            this.parentId = parentId;
            this.name = name;
        }

        public String getParentId() {
            return parentId;
        }

        public String getName() {
            return name;
        }
    }
}
