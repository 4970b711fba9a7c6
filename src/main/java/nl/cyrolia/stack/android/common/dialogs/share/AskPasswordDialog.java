/*
 * Shows a themed dialog with a password field. Pressing OK posts the typed text as a
 * SharePasswordEvent on the default EventBus, and Cancel does nothing. Any subscriber registered
 * at that moment receives the event, for example a share dialog that then sends the password to
 * the server.
 */
package nl.cyrolia.stack.android.common.dialogs.share;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import nl.cyrolia.stack.R;

import org.greenrobot.eventbus.EventBus;

public class AskPasswordDialog extends DialogFragment {
    public static final String TAG = "AskPasswordDialog";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        @SuppressLint("InflateParams") final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setTitle(R.string.share_enterAPassword);

        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_sharepassword, null))
                .setPositiveButton(R.string.ok, (dialog, id) -> {
                    // The field is looked up on the shown dialog when OK is clicked, because the
                    // inflated layout is not kept in a field.
                    EditText editText = getDialog().findViewById(R.id.password);
                    EventBus.getDefault().post(new SharePasswordEvent(editText.getText().toString()));
                })
                .setNegativeButton(R.string.cancel, (dialog, id) -> {
                });
        return builder.create();
    }

    /**
     * Immutable carrier for the entered text. An empty field gives an empty string, not null.
     */
    public static class SharePasswordEvent {
        private final String password;

        public SharePasswordEvent(final String password) {
            this.password = password;
        }

        public String getPassword() {
            return password;
        }
    }
}
