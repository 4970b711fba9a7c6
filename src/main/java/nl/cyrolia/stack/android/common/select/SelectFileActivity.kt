/*
 * Hosts a node browser. The user either picks a folder, whose parent id and path go back to the
 * caller, or picks a node, which HandleGetContent hands to the calling app. When StackApplication
 * asks for a biometric prompt, LoginActivity runs first, and the folder controls are only shown
 * and wired after it returns RESULT_OK. The browser's NodesViewState is stored in the saved
 * bundle, so it survives recreation. Rx subscriptions are collected in compositeSubscription and
 * cleared on destroy.
 */
package nl.cyrolia.stack.android.common.select

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.biometric.BiometricPrompt
import androidx.lifecycle.lifecycleScope
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.BaseActivity
import nl.cyrolia.stack.android.StackApplication
import nl.cyrolia.stack.android.backend.StackApiFactory
import nl.cyrolia.stack.android.common.RequestCodes
import nl.cyrolia.stack.android.common.menu.HandleGetContent
import nl.cyrolia.stack.android.common.views.NodesView
import nl.cyrolia.stack.android.common.views.NodesViewState
import nl.cyrolia.stack.android.common.views.UpdateToolbarEvent
import nl.cyrolia.stack.android.login.LoginActivity
import nl.cyrolia.stack.android.nodes.event.NodeSelectedEvent
import nl.cyrolia.stack.android.util.SuperAndroidQuery
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber
import java.util.concurrent.Executor

class SelectFileActivity : BaseActivity() {

    companion object {
        const val DATA_PARENT_ID: String = "dataParentId"
        const val DATA_PATH: String = "dataPath"
        const val UPLOAD_LOCATION_CHOOSE: String = "intent:UPLOAD_LOCATION_CHOOSER"
        const val FILE_CHOOSER: String = "intent:FILE_CHOOSER"
        const val FILE_UPLOAD_CHOOSER: String = "intent:UPLOAD_CHOOSER"
    }

    var executor: Executor? = null
    var biometricPrompt: BiometricPrompt? = null
    var promptInfo: BiometricPrompt.PromptInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so its views already exist when BaseActivity's
        // onCreate runs.
        setContentView(R.layout.activity_select_file)
        super.onCreate(savedInstanceState)
        setTitle(R.string.select_file_title)

        SuperAndroidQuery(this).id(R.id.cancel).clicked { finish() }

        // This key matches the one written in onSaveInstanceState. On a fresh start the bundle is
        // null, and the view keeps its default state.
        if (savedInstanceState?.containsKey("nl.cyrolia.stack.NodesViewState") == true) {
            findViewById<NodesView>(R.id.nodesView).state = savedInstanceState.getSerializable("nl.cyrolia.stack.NodesViewState") as NodesViewState
        }

        findViewById<NodesView>(R.id.nodesView).setStackApi(StackApiFactory.getInstance().stackApi, StackApiFactory.getInstance().stackCoroutinesApi, compositeSubscription, this.lifecycleScope)

        if (!StackApplication.shouldShowBiometricPrompt()) {
            setupSelectFolderListener()
        } else {
            // The result comes back through onActivityResult.
            startActivityForResult(Intent(this, LoginActivity::class.java), RequestCodes.SELECT_FILE)
        }
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Only request code 114 together with RESULT_OK enables folder selection. Any
                // other code, or a cancelled login, leaves the controls unwired.
                114 -> {
                    setupSelectFolderListener()
                }
            }
        }
    }

    /**
     * Shows the node list and the button row, hides the standalone cancel button, and binds the
     * upload button to selectFolder.
     */
    private fun setupSelectFolderListener() {
        findViewById<NodesView>(R.id.nodesView).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.buttonHolder).visibility = View.VISIBLE
        findViewById<Button>(R.id.cancelButton).visibility = View.GONE

        saq.id(R.id.upload).clicked { selectFolder() }
    }

    private fun selectFolder() {
        val resultIntent = Intent()
        // The level currently shown in the browser is returned as the chosen folder, under
        // DATA_PARENT_ID and DATA_PATH.
        resultIntent.putExtra(DATA_PARENT_ID, findViewById<NodesView>(R.id.nodesView)!!.currentLevelParentId.get())
        resultIntent.putExtra(DATA_PATH, findViewById<NodesView>(R.id.nodesView)!!.currentLevelPath.get())
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the listing every time the activity comes to the foreground, including right
        // after onCreate.
        findViewById<NodesView>(R.id.nodesView).refresh(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("nl.cyrolia.stack.NodesViewState", findViewById<NodesView>(R.id.nodesView)!!.state)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // handle arrow click here
        findViewById<NodesView>(R.id.nodesView).handleBackPress()
        // Every menu item, not just the home arrow, goes to the browser's back handling and is
        // reported as consumed.
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The default back behaviour, which closes the activity, runs only when handleBackPress
        // returns false.
        if (!findViewById<NodesView>(R.id.nodesView).handleBackPress()) {
            super.onBackPressed()
        }
    }

    @Subscribe
    fun onEvent(event: NodeSelectedEvent) {
        Timber.i("Node selected, share with calling app.")
        val node = event.node.node
        // Adding the send subscription here lets onDestroy unsubscribe a download that is still
        // running.
        compositeSubscription.add(HandleGetContent.send(this, node))
    }

    override fun onDestroy() {
        compositeSubscription.clear()
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: UpdateToolbarEvent) {
        // When back navigation is possible, the event's name becomes the title and the up arrow is
        // enabled. Otherwise only the title is reset, and the up arrow keeps its previous state.
        if (event.isNavigateBack) {
            title = event.name
            supportActionBar!!.setDisplayHomeAsUpEnabled(event.isNavigateBack)
        } else {
            setTitle(R.string.select_folder_title)
        }
    }
}
