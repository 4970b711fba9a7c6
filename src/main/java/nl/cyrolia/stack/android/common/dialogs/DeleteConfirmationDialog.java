/*
 * Asks the user to confirm deleting one or more nodes; on yes, it removes them from offline
 * storage and from the backend. The node list travels in the fragment arguments, is restored in
 * onCreate, and is used for the message and by the yes handler. A progress dialog is shown during
 * the backend delete. Each deleted node is announced with a NodeDeletedEvent, and a sticky
 * RefreshNodesEvent is posted once the whole request completes.
 */
package nl.cyrolia.stack.android.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.StackApi;
import nl.cyrolia.stack.android.backend.StackApiFactory;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.backend.nodes.delete.DeleteNodesRequest;
import nl.cyrolia.stack.android.nodes.RefreshNodesEvent;
import nl.cyrolia.stack.android.nodes.viewer.NodeDeletedEvent;
import nl.cyrolia.stack.android.offline.OfflineManager;
import nl.cyrolia.stack.android.util.ScreenDensityUtil;
import nl.cyrolia.stack.android.util.preferences.ViewPreferences;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class DeleteConfirmationDialog extends DialogFragment {
    /**
     * Key of the node list in the fragment arguments.
     */
    private static final String NODE_LIST = "nodeList";

    private List<Node> nodes = new ArrayList<>();


    public static DeleteConfirmationDialog newInstance(List<Node> nodes) {
        Bundle bundle = new Bundle();
        // The list is copied into an ArrayList because putSerializable needs a Serializable value
        // and the List interface is not one. The copy also separates the fragment from later
        // changes to the caller's list.
        bundle.putSerializable(NODE_LIST, new ArrayList<>(nodes));

        DeleteConfirmationDialog fragment = new DeleteConfirmationDialog();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Arguments come from newInstance. If the key is absent, the empty default list stays in
        // place.
        if (bundle.containsKey(NODE_LIST)) {
            this.nodes = (ArrayList) bundle.getSerializable(NODE_LIST);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);

        TextView textView = new TextView(getContext());
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.bodyTextColor));
        textView.setText(getTitle(nodes));
        textView.setPadding(
                ScreenDensityUtil.convertToPixels(16, getContext()),
                ScreenDensityUtil.convertToPixels(16, getContext()),
                ScreenDensityUtil.convertToPixels(16, getContext()),
                0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        builder.setView(textView)
                .setPositiveButton(R.string.yes, (dialog, id) -> delete(nodes))
                .setNegativeButton(R.string.no, (dialog, id) -> {/* do nothing */});

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is set in onStart because the dialog window exists only after onCreateDialog has
        // built the dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                ContextCompat.getColor(getContext(), R.color.dialog_bg)
        ));
    }

    private String getTitle(List<Node> nodes) {
        // A single node is named in the title. Any other count, zero included, uses the plural
        // text with the count; for example, 3 nodes give "3".
        if (nodes.size() == 1) {
            return getString(R.string.delete_confirm_title, nodes.get(0).getName());
        } else {
            return getString(R.string.delete_confirm_multiple_title, String.valueOf(nodes.size()));
        }

    }

    private void delete(List<Node> nodes) {

        //Delete from offlineStorage
        //If dir, remove from viewpreferences
        Observable.from(nodes)
                .doOnNext(node -> OfflineManager.deleteFromOfflineStorage(this.getContext(), node))
                .filter(Node::isDir)
                .subscribe(node -> ViewPreferences.removeMapState(node.getId()));

        StackApi stackApi = StackApiFactory.getInstance().getStackApi();

        //Delete from backend.

        final Context context = getContext();
        // The context is read once before the async call and reused by the error callback. The
        // cast requires the host to be an AppCompatActivity.
        final ProgressDialogFragment progressFragment = ProgressDialogFragment.newInstance(R.string.progress_delete);
        progressFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "progressDialog");

        DeleteNodesRequest
                .delete(stackApi, nodes)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    progressFragment.dismissAllowingStateLoss();
                    EventBus.getDefault().post(new NodeDeletedEvent(response.second));
                }, throwable -> {
                    progressFragment.dismissAllowingStateLoss();
                    DialogHelper.showError(context, R.string.node_deletedError, throwable);

                }, () -> EventBus.getDefault().postSticky(new RefreshNodesEvent()));
    }
}
