/*
 * Calls StackApi.deleteTag with the same progress dialog, main-thread delivery and error dialog as
 * the tag-adding request, but on completion posts NodeFavoritedEvent(false) after
 * RefreshNodesEvent.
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

class DeleteTagRequest(
    private val context: Context,
    private val compositeSubscription: CompositeSubscription,
    private val stackApi: StackApi
) {

    fun addTag(nodeId: String, tagName: String) {
        val dialogFragment = ProgressDialogFragment.newInstance(R.string.progress_delete)
        dialogFragment.show((context as AppCompatActivity).supportFragmentManager, "progressDialog")

        // The shared CompositeSubscription ties the call's lifetime to its owner, and results move
        // to the main thread because the callbacks touch the dialog and show UI.
        compositeSubscription.add((stackApi.deleteTag(tagName, nodeId))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnCompleted {
                dialogFragment.dismissAllowingStateLoss()
                EventBus.getDefault().postSticky(RefreshNodesEvent())
                EventBus.getDefault().postSticky(NodeFavoritedEvent(false, nodeId))
            }
            .subscribe({ }, {
                dialogFragment.dismissAllowingStateLoss()
                DialogHelper.showError(context, R.string.node_removing_favorite_error, it)
            }))
    }
}
