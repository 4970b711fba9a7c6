/*
 * Adds a tag to a node through StackApi while a progress dialog is shown. On success it posts
 * sticky RefreshNodesEvent and NodeFavoritedEvent(true), so screens reload and learn the node's
 * new state. On failure it dismisses the dialog and shows an error. The subscription goes into the
 * shared CompositeSubscription, so when the owner unsubscribes it, the request and its callbacks
 * stop.
 */
package nl.cyrolia.stack.android.backend.nodes.tags

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.backend.StackApi
import nl.cyrolia.stack.android.common.dialogs.DialogHelper
import nl.cyrolia.stack.android.common.dialogs.ProgressDialogFragment
import nl.cyrolia.stack.android.nodes.RefreshNodesEvent
import org.greenrobot.eventbus.EventBus
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

class AddTagRequest(
    private val context: Context,
    private val compositeSubscription: CompositeSubscription,
    private val stackApi: StackApi
) {

    fun addTag(nodeId: String, tagName: String) {
        val dialogFragment = ProgressDialogFragment.newInstance(R.string.progress_delete)
        // The context must be an AppCompatActivity, or this cast throws before any request starts.
        dialogFragment.show(
            (context as AppCompatActivity).supportFragmentManager,
            "progressDialog"
        )
        compositeSubscription.add((stackApi.addTag(tagName, nodeId))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnCompleted {
                dialogFragment.dismissAllowingStateLoss()
                EventBus.getDefault().postSticky(RefreshNodesEvent())
                EventBus.getDefault().postSticky(NodeFavoritedEvent(true, nodeId))
            }
            .subscribe({ }, {
                dialogFragment.dismissAllowingStateLoss()
                DialogHelper.showError(context, R.string.node_make_favorite_error, it)
            }))
    }
}
