/*
 * Asks the user to confirm emptying the trash; on yes, it sends one empty-trash request to the
 * backend while a progress dialog is shown. The outcome is not shown to the user: success and
 * failure alike close the progress dialog and post a sticky ClearedTrashEvent. newInstance
 * attaches an empty argument bundle.
 */
package nl.cyrolia.stack.android.common.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.StackApi;
import nl.cyrolia.stack.android.backend.StackApiFactory;
import nl.cyrolia.stack.android.nodes.ClearedTrashEvent;
import nl.cyrolia.stack.android.util.ScreenDensityUtil;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;

public class EmptyTrashConfirmationDialog extends DialogFragment {
    private static final String NODE_LIST = "nodeList";


    public static EmptyTrashConfirmationDialog newInstance() {
        Bundle bundle = new Bundle();

        EmptyTrashConfirmationDialog fragment = new EmptyTrashConfirmationDialog();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);

        TextView textView = new TextView(getContext());
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.bodyTextColor));
        textView.setText(getString(R.string.trash_empty_confirm));
        textView.setPadding(
                ScreenDensityUtil.convertToPixels(16, getContext()),
                ScreenDensityUtil.convertToPixels(16, getContext()),
                ScreenDensityUtil.convertToPixels(16, getContext()),
                0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        builder.setView(textView)
                .setPositiveButton(R.string.yes, (dialog, id) -> delete())
                .setNegativeButton(R.string.no, (dialog, id) -> {/* do nothing */});

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window background is set in onStart, once the dialog built in onCreateDialog has a
        // window.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                ContextCompat.getColor(getContext(), R.color.dialog_bg)
        ));
    }

    private void delete() {
        StackApi stackApi = StackApiFactory.getInstance().getStackApi();

        final ProgressDialogFragment progressFragment = ProgressDialogFragment.newInstance(R.string.progress_delete);
        // The cast requires the host context to be an AppCompatActivity; otherwise
        // ClassCastException is thrown before any request is sent.
        progressFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "progressDialog");

        stackApi
            .emptyTrashBin()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
                progressFragment.dismissAllowingStateLoss();
                // postSticky keeps the last event on the bus, so a subscriber that registers later
                // still receives it.
                EventBus.getDefault().postSticky(new ClearedTrashEvent());
            }, throwable -> {
                // The error path does the same as success, so listeners still get a
                // ClearedTrashEvent and can reload; the throwable itself is dropped.
                progressFragment.dismissAllowingStateLoss();
                EventBus.getDefault().postSticky(new ClearedTrashEvent());
            });

    }
}
