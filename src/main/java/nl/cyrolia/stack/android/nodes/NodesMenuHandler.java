/*
 * Builds and updates the options menu of a node list from the current selection, and carries out
 * the chosen menu actions. onCreateOptionsMenu picks a menu resource by how many nodes are
 * selected and whether any is a folder, and onPrepareOptionsMenu then shows or hides the offline,
 * scan and favourite items for that selection. onOptionsItemSelected runs the action and, when
 * exactly one node is selected, also hands the item to MenuHandler. The toggle-view item is kept
 * between calls, so the menu must have been created with an empty selection before that item can
 * be handled.
 */
package nl.cyrolia.stack.android.nodes;

import android.content.Context;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.mlkit.vision.common.InputImage;

import java.io.File;
import java.io.IOException;
import java.util.List;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.StackApplication;
import nl.cyrolia.stack.android.backend.StackApiFactory;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.backend.nodes.tags.AddTagRequest;
import nl.cyrolia.stack.android.backend.nodes.tags.DeleteTagRequest;
import nl.cyrolia.stack.android.common.RequestCodes;
import nl.cyrolia.stack.android.common.dialogs.DeleteConfirmationDialog;
import nl.cyrolia.stack.android.common.dialogs.SelectSortModeDialog;
import nl.cyrolia.stack.android.common.functional.FArrayList;
import nl.cyrolia.stack.android.common.menu.MenuHandler;
import nl.cyrolia.stack.android.common.select.SelectFolderActivity;
import nl.cyrolia.stack.android.common.views.NodesView;
import nl.cyrolia.stack.android.documentscanner.ImageAnalyzer;
import nl.cyrolia.stack.android.offline.OfflineManager;
import nl.cyrolia.stack.android.util.logging.Log;
import nl.cyrolia.stack.android.util.preferences.MapState;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class NodesMenuHandler {
	private static final String TAG = NodesMenuHandler.class.getSimpleName();
	
	private final Context context;
	private final NodesView nodesView;
	private final CompositeSubscription compositeSubscription;
	private NodesFragment fragment;
	/**
	 * Assigned only when the menu is inflated with nothing selected; the toggleView action
	 * retitles this stored item.
	 */
	private MenuItem toggleViewMenuItem;
	private final ImageAnalyzer imageAnalyzer;

	public NodesMenuHandler(Context context, NodesFragment fragment, NodesView nodesView, CompositeSubscription compositeSubscription, ImageAnalyzer imageAnalyzer) {
		this.context = context;
		this.fragment = fragment;
		this.nodesView = nodesView;
		this.compositeSubscription = compositeSubscription;
		this.imageAnalyzer = imageAnalyzer;
	}
	
	/**
	 * Creates the options menu
	 * @param menu Menu object of folder
	 * @param inflater Menu inflater
	 * @param currentMapState current map state
	 * @param type Type of nodes view
	 */
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater, final MapState currentMapState, final Type type) {
		// Menu choice by selection: none gives the list menu, one gives the folder or file single
		// menu, several give the folder menu if any folder is among them. Example: three selected
		// with one folder gives nodelist_select_multi_map_menu.
		if (nodesView.getSelectedNodes().isEmpty()) {
			inflater.inflate(R.menu.nodelist_menu, menu);
			toggleViewMenuItem = menu.findItem(R.id.toggleView);
			toggleViewMenuItem.setTitle(currentMapState.getLayout().getStringResource());
			// Photo views keep a fixed layout, so the layout toggle is hidden there.
			toggleViewMenuItem.setVisible(type != Type.PHOTOS);
		} else if (nodesView.getSelectedNodes().size()  == 1)  {
			if (nodesView.getSelectedNodes().get(0).isDir()) {
				inflater.inflate(R.menu.nodelist_select_single_map_menu, menu);
			} else {
				inflater.inflate(R.menu.nodelist_select_single_node_menu, menu);
			}
		} else  {
			final List<Node> dirs = new FArrayList<>(nodesView.getSelectedNodes()).filter(Node::isDir);
			if (dirs.isEmpty()) {
				inflater.inflate(R.menu.nodelist_select_multi_nodes_menu, menu);
			} else {
				inflater.inflate(R.menu.nodelist_select_multi_map_menu, menu);
			}
		}
	}
	
	/**
	 * Prepares the options menu
	 * @param menu Menu object of folder
	 */
	public void onPrepareOptionsMenu(final Menu menu) {
		if (menu == null) {
			return;
		}
		
		final int selectedNodesCount = nodesView.getSelectedNodes().size();
		final MenuItem removeOffline = menu.findItem(R.id.removeOffline);
		final MenuItem makeOffline = menu.findItem(R.id.makeOfflineAvailable);
		// A single file shows exactly one of the two offline items, depending on whether a local
		// copy already exists.
		if (selectedNodesCount == 1 && ! nodesView.getSelectedNode().isDir()) {
			final Node selectedNode = nodesView.getSelectedNode();
			final boolean nodeExists = OfflineManager.exists(context, selectedNode);
			if (removeOffline != null) {
				removeOffline.setVisible(nodeExists);
			}
			if (makeOffline != null) {
				makeOffline.setVisible(! nodeExists);
			}
		}

		if (selectedNodesCount > 0) {
			final MenuItem scanItem = menu.findItem(R.id.scan);
			final Node selectedNode = nodesView.getSelectedNode();
			if (scanItem != null) {
				// Scan stays visible only for one selected non-folder node whose MIME type starts
				// with "image" and that has an offline copy; every other selection hides it.
				if (!selectedNode.getMime().startsWith("image") || !OfflineManager.exists(context, nodesView.getSelectedNode()) || selectedNode.isDir() || selectedNodesCount > 1) {
					scanItem.setVisible(false);
				}
			}
		}

		// Only one of make-favourite and remove-favourite is shown, decided by the node's current
		// favourite flag.
		if (selectedNodesCount == 1) {
			final Node selectedNode = nodesView.getSelectedNode();
			if (selectedNode != null) {
				final MenuItem favoriteItem = menu.findItem(R.id.makeFavorite);
				if (favoriteItem != null) {
					favoriteItem.setVisible(!selectedNode.isFavorite());
				}
				final MenuItem removeFavoriteItem = menu.findItem(R.id.removeFavorite);
				if (removeFavoriteItem != null) {
					removeFavoriteItem.setVisible(selectedNode.isFavorite());
				}
			}
		}

		// With several nodes and no folder among them, both offline items are shown first and then
		// narrowed. Example: three files with one stored offline keeps both; all three stored
		// hides make-offline; none stored hides remove-offline. If any folder is selected, the
		// inflated menu's visibility is left unchanged.
		if (selectedNodesCount > 1) {
			final List<Node> dirs = new FArrayList<>(nodesView.getSelectedNodes()).filter(Node::isDir);
			//Only show the remove offline and make offline when none of the selected items are dirs
			if (dirs.isEmpty()) {
				if (removeOffline != null) {
					removeOffline.setVisible(true);
				}
				if (makeOffline != null) {
					makeOffline.setVisible(true);
				}
				final List<Node> nonExistingNodes = new FArrayList<>(nodesView.getSelectedNodes()).filter(n -> !OfflineManager.exists(context, n));
				if (nonExistingNodes.size() == selectedNodesCount) {
					if (removeOffline != null) {
						removeOffline.setVisible(false);
					}
				} else {
					final List<Node> existingNodes = new FArrayList<>(nodesView.getSelectedNodes()).filter(o -> OfflineManager.exists(context, o));
					if (existingNodes.size() == selectedNodesCount) {
						if (makeOffline != null) {
							makeOffline.setVisible(false);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Handles action click on menu options
	 * @param item MenuItem that is clicked on
	 * @return True if the action is handled by this method
	 */
	public boolean onOptionsItemSelected(final MenuItem item, final Observable<Boolean> hasWriteAccess) {
		// Cases that break fall through to the MenuHandler hand-off below, while cases that return
		// true skip it.
		switch (item.getItemId()) {
			case R.id.select_all:
				nodesView.selectAll();
				break;
			case R.id.copy:
				// The chosen folder comes back under this request code, which
				// NodesOnActivityResultHelper.onActivityResult matches to run the copy.
				fragment.startActivityForResult(SelectFolderActivity.forChooser(context), RequestCodes.SELECT_FOLDER_COPY);
				break;
			case R.id.cut:
				fragment.startActivityForResult(SelectFolderActivity.forChooser(context), RequestCodes.SELECT_FOLDER_CUT);
				break;
			case R.id.delete:
				final DeleteConfirmationDialog alert = DeleteConfirmationDialog.newInstance(nodesView.getSelectedNodes());
				alert.show(fragment.getFragmentManager(), "deleteConfirmationDialog");
				return true;
			case R.id.toggleView:
				// toggleView returns the new layout, whose string resource becomes the item's
				// title.
				toggleViewMenuItem.setTitle(nodesView.toggleView().getStringResource());
				break;
			case R.id.sort:
				final SelectSortModeDialog sortModeDialog = SelectSortModeDialog.newInstance(nodesView.getCurrentSort());
				sortModeDialog.show(fragment.getFragmentManager(), SelectSortModeDialog.TAG);
				break;
			case R.id.makeOfflineAvailable:
				OfflineManager.writeToOfflineStorage(context, nodesView.getSelectedNodes(), hasWriteAccess);
				return true;
			case R.id.makeFavorite:
				// The favourite state is stored as the tag "Favorite" on the first selected node's
				// ID; removal passes the same tag to DeleteTagRequest.
				new AddTagRequest(context, compositeSubscription, StackApiFactory.getInstance().getStackApi()).addTag(nodesView.getSelectedNodes().get(0).getId(), "Favorite");
				break;
			case R.id.removeFavorite:
				new DeleteTagRequest(context, compositeSubscription, StackApiFactory.getInstance().getStackApi()).addTag(nodesView.getSelectedNodes().get(0).getId(), "Favorite");
				break;
			case R.id.removeOffline:
				// Nothing is deleted unless write access is granted. Each selected node's offline
				// copy is then removed, and every result posts a sticky RefreshNodesEvent on the
				// main thread. Errors are only logged.
				hasWriteAccess.subscribe(hasWritePermission -> {
					if (hasWritePermission) {
						Observable.from(nodesView.getSelectedNodes())
							.flatMap(node -> OfflineManager.deleteFromOfflineStorageObservable(context, node))
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(stringNodeTuple -> EventBus.getDefault().postSticky(new RefreshNodesEvent()), e -> Log.d(TAG, e.getMessage(), e));
					}
				});
				return true;
			case R.id.scan: {
				try {
					// The image is read from the first selected node's offline file path, and the
					// parent ID is taken from the selected node. A missing or unreadable file
					// raises IOException and shows a toast instead. On success there is no return,
					// so control reaches the hand-off below.
					final InputImage image = InputImage.fromFilePath(context, Uri.fromFile(new File(OfflineManager.getNodeFullPath(nodesView.getSelectedNodes().get(0)))));
					imageAnalyzer.analyze(image, nodesView.getSelectedNode().getParentID());
				} catch (IOException e) {
					Toast.makeText(StackApplication.Companion.getContext(), R.string.document_scanner_offline_missing, Toast.LENGTH_SHORT).show();
					return true;
				}
			}
		}
		
		// With exactly one node selected, MenuHandler also receives the item. With none or several
		// selected, the method returns false, even after actions such as select-all.
		if (nodesView.numberOfSelectedNodes() == 1) {
			if (item.getItemId() == R.id.makeOfflineAvailable || item.getItemId() == R.id.removeOffline) {
				MenuHandler.handle(fragment.getActivity(), nodesView.getSelectedNodes().get(0), item, hasWriteAccess, imageAnalyzer);
				return true;
			}
			return MenuHandler.handle(fragment.getActivity(), nodesView.getSelectedNodes().get(0), item, hasWriteAccess, imageAnalyzer);
		} else {
			return false;
		}
	}
}
