/*
 * Hosts the trash screen as a single fragment tagged TRASH_FRAGMENT_TAG. Both the toolbar up
 * button and the system back press go to that fragment first. The activity acts only when the
 * fragment does not consume the press. The toolbar title follows UpdateToolbarEvent posted on an
 * EventBus.
 */
package nl.cyrolia.stack.android.trash

import android.os.Bundle
import android.view.MenuItem
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.BaseActivity
import nl.cyrolia.stack.android.common.guava.Strings
import nl.cyrolia.stack.android.common.views.UpdateToolbarEvent
import org.greenrobot.eventbus.Subscribe

class TrashActivityNew : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_trash_new)
        super.onCreate(savedInstanceState)
        title = getString(R.string.trash_menu_item)
        enableBackButtonInToolbar()

        // On recreation the fragment manager restores the trash screen and its back stack itself.
        if (savedInstanceState == null) addTrashFragment()
    }

    private fun addTrashFragment() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // An existing fragment with the tag is reused; otherwise a new TrashFragment is created.
        val currentFragment = supportFragmentManager.findFragmentByTag(TRASH_FRAGMENT_TAG)
        currentFragment?.apply {
            fragmentTransaction.replace(R.id.holderFragment, this, TRASH_FRAGMENT_TAG)
        }
                ?: fragmentTransaction.replace(R.id.holderFragment, TrashFragment(), TRASH_FRAGMENT_TAG)

        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            val fragment = supportFragmentManager.findFragmentByTag(TRASH_FRAGMENT_TAG)
            if (fragment is TrashFragment) {
                // True means the fragment consumed the up press; otherwise default menu handling
                // runs.
                if (fragment.onBackPressed()) {
                    return true
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @Subscribe
    fun onEvent(updateToolbarEvent: UpdateToolbarEvent) {
        // A null or empty name resets the title to the default trash title.
        if (!Strings.isNullOrEmpty(updateToolbarEvent.name)) {
            title = updateToolbarEvent.name
        } else {
            title = getString(R.string.trash_menu_item)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val trashFragment =
            supportFragmentManager.findFragmentByTag(TRASH_FRAGMENT_TAG)
        if (trashFragment is TrashFragment) {
            // If the fragment does not consume the press, the activity finishes directly. The
            // default handling would instead pop the back stack entry added in addTrashFragment.
            if (!trashFragment.onBackPressed()) {
                this.finish()
            }
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        const val TRASH_FRAGMENT_TAG = "TrashFragment"
    }
}
