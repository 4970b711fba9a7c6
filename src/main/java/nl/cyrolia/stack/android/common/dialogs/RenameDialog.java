/*
 * Shows a text field prefilled with a node's name and, on confirmation, renames the node on the
 * server and then in offline storage. The node passes through the fragment arguments into onCreate
 * and then onCreateDialog. rename swaps the last path segment and shows a progress dialog while
 * both renames run. On success it tells other screens over the EventBus to refresh and to close
 * the node view.
 */
package nl.cyrolia.stack.android.common.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.StackApplication;
import nl.cyrolia.stack.android.backend.StackApiFactory;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.backend.nodes.put.PutNodeRequestBody;
import nl.cyrolia.stack.android.nodes.RefreshNodesEvent;
import nl.cyrolia.stack.android.nodes.viewer.CloseNodeViewEvent;
import nl.cyrolia.stack.android.offline.OfflineManager;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;

public class RenameDialog extends DialogFragment {

    private static final String NODE = "node";
    private Node node;

    /**
     * Use this factory. onCreate casts the node back out of the arguments, so a dialog built with
     * the bare constructor has no arguments to read.
     */
    public static RenameDialog newInstance(Node node) {
        Bundle args = new Bundle();
        args.putSerializable(NODE, node);
        RenameDialog dialog = new RenameDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        node = (Node) getArguments().getSerializable(NODE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_rename, null);
        final EditText editText = view.findViewById(R.id.filename);
        editText.setText(node.getName());
        // Selects only the part before the last dot, so typing keeps the extension. For example,
        // "report.pdf" selects 0 to 6, which is "report". A name without a dot gets no selection.
        if(editText.getText().toString().contains(".")) {
            editText.setSelection(0,editText.getText().toString().lastIndexOf("."));
        }

        builder.setView(view)
                .setPositiveButton(R.string.yes, (dialog, id) -> {
                    rename(editText.getText().toString(), node);
                })
                .setNegativeButton(R.string.cancel, (dialog, id) -> {

                });

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.dialog_bg)));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks for the keyboard to be shown as soon as the dialog window appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void rename(String newName, Node node) {
        // Keeps everything up to and including the last slash. For example, "/docs/report.pdf"
        // with "notes.pdf" gives "/docs/notes.pdf". A path without a slash gives index -1 + 1 = 0,
        // so the new path is just the new name.
        String newPath = node.getPath().substring(0, node.getPath().lastIndexOf("/")+1) + newName;
        final PutNodeRequestBody body = new PutNodeRequestBody(newPath, null);
        ProgressDialogFragment fragment = ProgressDialogFragment.newInstance(R.string.progress_rename);
        // The cast requires the hosting context to be an AppCompatActivity.
        fragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "progressDialog");
        // The offline rename starts only after the server update emits, and a failure in either
        // step reaches the error handler. Results are handled on the main thread because they
        // touch dialogs.
        StackApiFactory.getInstance().getStackApi().updateNode(node.getId(), body)
                .flatMap(b -> OfflineManager.renameObservable(newPath, node.getPath()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    fragment.dismissAllowingStateLoss();
                    // Sticky, so a subscriber that registers later still receives the refresh.
                    EventBus.getDefault().postSticky(new RefreshNodesEvent());
                    EventBus.getDefault().post(new CloseNodeViewEvent());
                }, e -> {
                    fragment.dismissAllowingStateLoss();
                    Toast.makeText(StackApplication.Companion.getContext(), R.string.renameError, Toast.LENGTH_LONG).show();
                });
    }

}
