package nl.cyrolia.stack.android.nodes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.StackApi;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.backend.nodes.copy.CopyNodesRequest;
import nl.cyrolia.stack.android.backend.nodes.put.PasteNodesRequest;
import nl.cyrolia.stack.android.common.RequestCodes;
import nl.cyrolia.stack.android.common.dialogs.DialogHelper;
import nl.cyrolia.stack.android.common.dialogs.ProgressDialogFragment;
import nl.cyrolia.stack.android.uploads.ManualUploadsHandler;
import nl.cyrolia.stack.android.uploads.status.SingleUpload;
import nl.cyrolia.stack.android.util.preferences.GenericPreferences;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Static handling of results from the upload file picker (100) and the folder chooser (111 copy,
 * 112 move).
 */
public final class NodesOnActivityResultHelper {
	@SuppressWarnings("unused") private static final String TAG = NodesOnActivityResultHelper.class.getSimpleName();
	
	private NodesOnActivityResultHelper() {
		// Hide the implicit one
	}

	/**
	 * Handles the result of the file picker (upload) and folder chooser (copy, move)
	 * @param requestCode RequestCode you provide to the activity
	 * @param data Intent data
	 * @param stackApi the Stack API
	 * @param context activity context
	 * @param parentID the parent ID for the request made by the user
	 * @param nodes the nodes to copy or move
	 * @param compositeSubscription the composite subscription to add the request to
	 * @param manualUploadsHandler the handler for manual uploads
	 */
	public static void onActivityResult(final int requestCode, final Intent data, final StackApi stackApi, final Context context, final String parentID,
	                                    final List<Node> nodes, final CompositeSubscription compositeSubscription, final ManualUploadsHandler manualUploadsHandler) {
		// Set before the request code is checked, so it is stored for every result, including
		// codes not handled here.
		GenericPreferences.INSTANCE.setBoolean(context, "bypassPasscode", true);

		// ClipData present means the picker returned several files. Otherwise the single URI comes
		// from getData. data must not be null here.
		if (requestCode == 100) {
			if (data.getClipData() != null) {
				// Multiple selected files
				final List<Uri> filePaths = new ArrayList<>(data.getClipData().getItemCount());
				for (int i = 0; i < data.getClipData().getItemCount(); i++) {
					filePaths.add(data.getClipData().getItemAt(i).getUri());
				}
				manualUploadsHandler.multipleFilesSelected(context, filePaths, data, parentID);
			} else {
				// Single selected file
				manualUploadsHandler.singleFileSelected(context, data.getData(), data, parentID, SingleUpload.Origin.MANUAL);
			}
		} else if (requestCode == RequestCodes.SELECT_FOLDER_COPY && data.getExtras() != null && data.getExtras().containsKey("dataPath")) {
			copy(data, stackApi, context, nodes, compositeSubscription);
		} else if (requestCode == RequestCodes.SELECT_FOLDER_CUT && data.getExtras() != null && data.getExtras().containsKey("dataPath")) {
			move(data, stackApi, context, nodes, compositeSubscription);
		}
	}

	/**
	 * Copies the given nodes to the folder selected by the user
	 * @param data Intent data
	 * @param stackApi the Stack API
	 * @param context activity context
	 * @param nodes the nodes to copy
	 * @param compositeSubscription the composite subscription to add the request to
	 */
	private static void copy(final Intent data, final StackApi stackApi, final Context context, final List<Node> nodes, final CompositeSubscription compositeSubscription) {
		final ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(R.string.progress_copy);
		// context must be an AppCompatActivity, or this cast throws.
		progressDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "progressDialog");

		// Per-node errors are collected into one list, so one dialog reports them all after the
		// whole copy ends. On a stream failure the dialog is only dismissed and no refresh is
		// posted.
		compositeSubscription.add(
			CopyNodesRequest.copyNodes(stackApi, nodes, data.getExtras().getString("dataPath"))
				.observeOn(AndroidSchedulers.mainThread())
				.collect(ArrayList<nl.cyrolia.stack.android.backend.nodes.ActionStatus>::new, List::add)
				.subscribe(errors -> {
					DialogHelper.showErrorDialog(context, errors, R.string.node_action_error_copy);
					// dismissAllowingStateLoss avoids throwing when the activity state was already
					// saved.
					progressDialog.dismissAllowingStateLoss();
					EventBus.getDefault().post(new RefreshNodesEvent());
				}, e -> {
					Timber.e(e);
					progressDialog.dismissAllowingStateLoss();
				})
		);
	}

	/**
	 * Moves the given nodes to the folder selected by the user
	 * @param data Intent data
	 * @param stackApi the Stack API
	 * @param context activity context
	 * @param nodes the nodes to move
	 * @param compositeSubscription the composite subscription to add the request to
	 */
	private static void move(final Intent data, final StackApi stackApi, final Context context, final List<Node> nodes, final CompositeSubscription compositeSubscription) {
		// Same flow as copy, using the paste request and the cut error message.
		final ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(R.string.progress_move);
		progressDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "progressDialog");

		compositeSubscription.add(
			PasteNodesRequest.paste(stackApi, nodes, data.getExtras().getString("dataPath"))
				.observeOn(AndroidSchedulers.mainThread())
				.collect(ArrayList<nl.cyrolia.stack.android.backend.nodes.ActionStatus>::new, ArrayList::add)
				.subscribe(errors -> {
					DialogHelper.showErrorDialog(context, errors, R.string.node_action_error_cut);
					progressDialog.dismissAllowingStateLoss();
					EventBus.getDefault().post(new RefreshNodesEvent());
				}, e -> {
					Timber.e(e);
					progressDialog.dismissAllowingStateLoss();
				})
		);
	}
}
