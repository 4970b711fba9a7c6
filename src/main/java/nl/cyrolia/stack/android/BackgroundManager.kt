package nl.cyrolia.stack.android

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tells its listeners when the app as a whole comes to the foreground (its first activity starts)
 * and goes to the background (its last started activity stops). An activity stopped only to be
 * recreated for a configuration change does not count as going to the background.
 */
class BackgroundManager private constructor(
    private val application: Application
) : Application.ActivityLifecycleCallbacks {

    interface Listener {
        fun onBecameForeground(activity: Activity)

        fun onBecameBackground(activity: Activity)
    }

    private val listeners = mutableListOf<Listener>()
    private var startedActivities = 0
    private var changingConfiguration = false

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun registerListener(listener: Listener) {
        listeners.add(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
        if (startedActivities == 1 && !changingConfiguration) {
            listeners.toList().forEach { it.onBecameForeground(activity) }
        }
        changingConfiguration = false
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
        changingConfiguration = activity.isChangingConfigurations
        if (startedActivities == 0 && !changingConfiguration) {
            listeners.toList().forEach { it.onBecameBackground(activity) }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private var instance: BackgroundManager? = null

        /**
         * The manager of the running StackApplication, made on first use.
         */
        @JvmStatic
        @Synchronized
        fun get(): BackgroundManager {
            val application = StackApplication.getApplication()
            val current = instance
            if (current != null && current.application === application) {
                return current
            }
            return BackgroundManager(application).also { instance = it }
        }
    }
}
