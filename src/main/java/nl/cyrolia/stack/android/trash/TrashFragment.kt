/*
 * Shows the account's trash bin in a shared nodes view and lets the user sort it, restore or
 * permanently delete selected nodes, or empty it. onViewCreated wires the view and calls
 * refreshNodesView, which fetches the account to find the trash folder id before the first
 * listing. Menu actions go to deletePermanently (RxJava, one delete request per selected node),
 * restoreNodes (coroutine, with a retry after recreating missing parent folders) or a confirmation
 * dialog. EventBus subscribers, active only between onResume and onPause, refresh the list, clear
 * the spinner, retitle the toolbar and rebuild the menu.
 */
package nl.cyrolia.stack.android.trash

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.BaseFragment
import nl.cyrolia.stack.android.backend.StackApi
import nl.cyrolia.stack.android.backend.StackApiFactory
import nl.cyrolia.stack.android.backend.StackCoroutinesApi
import nl.cyrolia.stack.android.backend.nodes.ActionStatus
import nl.cyrolia.stack.android.backend.nodes.Node
import nl.cyrolia.stack.android.backend.nodes.trash.RestoreNodeBody
import nl.cyrolia.stack.android.common.dialogs.DialogHelper
import nl.cyrolia.stack.android.common.dialogs.EmptyTrashConfirmationDialog
import nl.cyrolia.stack.android.common.dialogs.ProgressDialogFragment
import nl.cyrolia.stack.android.common.dialogs.SelectSortModeDialog
import nl.cyrolia.stack.android.common.dialogs.SortModeSelectedEvent
import nl.cyrolia.stack.android.common.extensions.viewBinding
import nl.cyrolia.stack.android.common.views.UpdateToolbarEvent
import nl.cyrolia.stack.android.nodes.ClearedTrashEvent
import nl.cyrolia.stack.android.nodes.RefreshNodesEvent
import nl.cyrolia.stack.android.nodes.RefreshReadyEvent
import nl.cyrolia.stack.android.nodes.Type
import nl.cyrolia.stack.android.nodes.views.list.SelectionModeChangedEvent
import nl.cyrolia.stack.databinding.FragmentTrashBinding

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Response

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

class TrashFragment :
    BaseFragment(R.layout.fragment_trash),
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Both API clients come from the factory singleton when the fragment is constructed, before
     * any view exists.
     */
    private val stackApi: StackApi = StackApiFactory.getInstance().stackApi
    private val stackCoroutinesApi: StackCoroutinesApi = StackApiFactory.getInstance().stackCoroutinesApi
    private val binding by viewBinding(FragmentTrashBinding::bind)
    /**
     * Set in onCreateOptionsMenu; its visibility follows whether any node is selected.
     */
    private var restoreMenuItem: MenuItem? = null
    private var deletePermanentlyMenuItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the trash menu never appears.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The type must be set before setStackApi and the first refresh so the view lists trash
        // contents.
        binding.nodesView.setType(Type.TRASH)
        binding.nodesView.setStackApi(
            stackApi,
            StackApiFactory.getInstance().stackCoroutinesApi,
            compositeSubscription,
            viewLifecycleOwner.lifecycleScope
        )

        binding.swipeRefresh.setOnRefreshListener(this)

        // Every new view starts by fetching the account, because the trash folder id comes from
        // it.
        refreshNodesView()
    }

    override fun onResume() {
        super.onResume()
        // Events arrive only while the fragment is resumed; sticky subscribers also receive the
        // last sticky event of their type when registering.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    private fun refreshNodesView() {
        // The spinner is cleared when the account request ends, with or without an error, or when a
        // RefreshReadyEvent arrives.
        binding.swipeRefresh.isRefreshing = true
        getMe()
    }

    private fun getMe() {
        compositeSubscription.add(
            stackApi.me
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { binding.swipeRefresh.isRefreshing = false }
                .subscribe(
                    {
                        // The account's trash folder id becomes the root the nodes view lists
                        // from.
                        binding.nodesView.setInitialParentId(
                            it.trashbinFilesNodeID.toString()
                        )
                        binding.nodesView.refresh(null)
                    },
                    { e -> Timber.e(e, "Unable to load diskusage info") }
                )
        )
    }

    override fun onRefresh() {
        // Pull-to-refresh reloads the current listing without fetching the account again;
        // refreshReady stops the spinner.
        binding.nodesView.refresh(null)
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        inflater.inflate(R.menu.trash_menu, menu)
        deletePermanentlyMenuItem = menu.findItem(R.id.emptyDelete)
        // Both action items are shown only while nodes are selected; selectionModeChanged
        // invalidates the menu so this check runs again.
        deletePermanentlyMenuItem?.let { deleteMenuItem -> deleteMenuItem.isVisible = binding.nodesView.getSelectedNodes().isNotEmpty() }

        restoreMenuItem = menu.findItem(R.id.emptyRestore)
        restoreMenuItem?.let { restoreMenuItem -> restoreMenuItem.isVisible = binding.nodesView.getSelectedNodes().isNotEmpty() }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Returns whether the nodes view consumed the back press.
                onBackPressed()
            }

            R.id.sort -> {
                SelectSortModeDialog.newInstance(binding.nodesView.currentSort).show(parentFragmentManager, SelectSortModeDialog.TAG)
                true
            }

            R.id.emptyDelete -> {
                deletePermanently()
            }

            R.id.emptyRestore -> {
                emptyRestore()
            }

            R.id.emptyTrash -> {
                emptyTrash()
            }

            else -> false
        }
    }

    fun onBackPressed(): Boolean {
        return binding.nodesView.handleBackPress()
    }

    private fun deletePermanently(): Boolean {
        val progressDialog = ProgressDialogFragment.newInstance(R.string.trash_progress_delete)
        progressDialog.show(childFragmentManager, "progressDialog")
        // flatMap sends one delete per selected node and maps each success to SUCCESS; on the
        // first error the rest of the stream becomes a single ERROR_UNKNOWN. With three nodes and
        // the second failing, the list is [SUCCESS, ERROR_UNKNOWN]. An empty selection collects an
        // empty list.
        Observable.from(binding.nodesView.getSelectedNodes())
            .flatMap { node -> stackApi.deleteNodeFromTrash(node.id) }
            .map { ActionStatus.SUCCESS }
            .onErrorResumeNext { Observable.just(ActionStatus.ERROR_UNKNOWN) }
            .observeOn(AndroidSchedulers.mainThread())
            .collect(
                { ArrayList<ActionStatus>() },
                { list, status -> list.add(status) }
            )
            .subscribe(
                { list: List<ActionStatus> ->
                    context?.let { context ->
                        DialogHelper.showErrorDialog(context, list, R.string.trash_error_delete)
                        // Allowing state loss lets the dialog close even if the response arrives
                        // after the fragment's state was saved.
                        progressDialog.dismissAllowingStateLoss()
                        EventBus.getDefault().post(RefreshNodesEvent())
                    }
                },
                {
                    Timber.e(it)
                    // Errors are already turned into ERROR_UNKNOWN upstream, so this path sees
                    // only failures raised later in the chain.
                    progressDialog.dismissAllowingStateLoss()
                }
            )
        return true
    }

    private fun emptyRestore(): Boolean {
        // Each selected node goes back to the path it had before it was trashed.
        restoreNodes(binding.nodesView.getSelectedNodes())
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Acts only on a successful result for RESTORE_RC that carries both the path and the
        // parent id extras.
        if (resultCode == Activity.RESULT_OK && requestCode == RESTORE_RC && data != null) {
            val path = data.extras?.getString("dataPath")
            val parentId = data.extras?.getString("dataParentId")

            if (path != null && parentId != null) {
                restoreNodes(binding.nodesView.getSelectedNodes())
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun restoreNodes(nodes: List<Node>) {
        // The spinner stays on until a RefreshReadyEvent arrives after the refresh posted below.
        binding.swipeRefresh.isRefreshing = true
        lifecycleScope.launchWhenCreated {
            // Holds only failure statuses, because successful restores add nothing.
            val list = mutableListOf<ActionStatus>()
            try {
                nodes.forEach { node ->
                    val restoreNodeResponse = restoreNode(node, node.trashInfo.originalPathIncludingName)
                    // A DIRECTORY_NOT_EXISTS reply means the original parent folders are gone, so
                    // they are created and the restore is sent again.
                    if (restoreNodeResponse.code() == DIRECTORY_NOT_EXISTS) {
                        val createPathAndRestoreNodeResponse = createPathAndRestoreNodeAgain(node)
                        if (!createPathAndRestoreNodeResponse.isSuccessful) {
                            list.add(handleRestoreNodeError(list, createPathAndRestoreNodeResponse))
                        }
                    } else {
                        if (!restoreNodeResponse.isSuccessful) {
                            list.add(handleRestoreNodeError(list, restoreNodeResponse))
                        }
                    }
                }

                // The dialog is built from the collected failures and the list refreshes in every
                // case, as long as the fragment still has a context.
                context?.let { context ->
                    DialogHelper.showErrorDialog(context, list, R.string.trash_error_restore)
                    EventBus.getDefault().post(RefreshNodesEvent())
                }
            } catch (e: Exception) {
                // Any exception stops the loop, so nodes after the failing one are not attempted.
                context?.let { context ->
                    DialogHelper.showError(context, R.string.trash_empty_trash_error, e)
                    EventBus.getDefault().post(RefreshNodesEvent())
                }
            }
        }
    }

    // Recreates the original parent folders (skipping the leading empty segment) before restoring again
    private suspend fun createPathAndRestoreNodeAgain(node: Node): Response<Void?> {
        // The id returned here is the root under which the missing folders are created.
        val accountId = getParentId(stackCoroutinesApi)
        // Splitting "/Documents/2020" gives ["", "Documents", "2020"], and subList(1, 3) keeps
        // ["Documents", "2020"]. For an empty path the split is [""] and the sublist is empty.
        createMultiLevelDir(stackCoroutinesApi, accountId, createPathParts(node.trashInfo.originalParentPath).subList(1, createPathParts(node.trashInfo.originalParentPath).size))
        return restoreNode(node, node.trashInfo.originalPathIncludingName)
    }

    private fun handleRestoreNodeError(list: MutableList<ActionStatus>, restoreNodeResponse: Response<Void?>) =
        if (restoreNodeResponse.code() == 409) ActionStatus.ERROR_EXISTING else ActionStatus.ERROR_UNKNOWN

    private suspend fun restoreNode(node: Node, originalPathAndName: String): Response<Void?> {
        val restoreNodeBody = RestoreNodeBody(originalPathAndName)
        // The request body carries the full target path, including the node's name.
        return stackCoroutinesApi.restoreNodeFromTrash(node.id, restoreNodeBody)
    }

    /**
     * A leading slash yields an empty first element, which createPathAndRestoreNodeAgain drops.
     */
    private fun createPathParts(originalPath: String) = originalPath.split("/")

    private fun createPath(node: Node, destination: String): String {
        node.path
        // Removes only the last extension: destination "dir" with name "photo.tar.gz" gives
        // "dir/photo.tar", and a name without a dot is kept whole.
        return destination.plus("/").plus(node.run { name.substringBeforeLast(".") })
    }

    private fun emptyTrash(): Boolean {
        // Returns true so the menu click counts as handled; the ClearedTrashEvent subscriber
        // reloads the trash view.
        EmptyTrashConfirmationDialog.newInstance().show(childFragmentManager, "emptyTrashDialog")
        return true
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun refreshNodes(refreshNodesEvent: RefreshNodesEvent?) {
        binding.nodesView.refresh(null)
        activity?.invalidateOptionsMenu()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun refreshNodes(refreshNodesEvent: ClearedTrashEvent?) {
        // Goes through refreshNodesView, so the account and trash folder id are fetched again
        // before listing.
        refreshNodesView()
    }

    @Subscribe
    fun selectionModeChanged(event: SelectionModeChangedEvent) {
        activity?.invalidateOptionsMenu()
        // With nodes selected the title shows their count; otherwise it goes back to the name of
        // the folder being shown.
        if (event.numberOfSelectedNodes > 0) {
            EventBus.getDefault()
                .post(
                    UpdateToolbarEvent(
                        getString(
                            R.string.toolbar_selected_nodes,
                            event.numberOfSelectedNodes.toString()
                        )
                    )
                )
        } else {
            EventBus.getDefault().post(UpdateToolbarEvent(binding.nodesView.getCurrentFolderName()))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshReady(refreshReadyEvent: RefreshReadyEvent?) {
        // Stops the spinner started by refreshNodesView or restoreNodes, and rebuilds the menu for
        // the new listing.
        binding.swipeRefresh.isRefreshing = false
        activity?.invalidateOptionsMenu()
    }

    @Subscribe
    fun sortModeSelected(event: SortModeSelectedEvent) {
        // Applies the fields chosen in the dialog opened by the sort menu item.
        binding.nodesView.setSort(event.sortFields)
    }

    companion object {
        /**
         * Request code matched in onActivityResult.
         */
        private const val RESTORE_RC = 150
        /**
         * HTTP status returned by the restore call when the target folder is missing.
         */
        private const val DIRECTORY_NOT_EXISTS = 412
    }
}
