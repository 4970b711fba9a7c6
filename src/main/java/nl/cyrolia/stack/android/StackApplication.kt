/*
 * Sets up the process-wide application at startup, including the notification channel, logging,
 * RxJava and coroutine error logging, remote config, cache cleanup and the instant upload worker.
 * It exposes itself statically through the companion, so getApplication() and context only work
 * once onCreate has stored the instance. A BackgroundManager listener tracks foreground and
 * background moves, and on each return to the foreground it relaunches StartActivity when
 * biometrics or device credentials are on and no one-shot bypass flag is set. It also acts as the
 * WorkManager configuration provider, supplying a delegating worker factory and a single-thread
 * executor.
 */
package nl.cyrolia.stack.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.multidex.MultiDexApplication
import androidx.work.Configuration
import androidx.work.DelegatingWorkerFactory
import androidx.work.WorkManager

import com.example.workmanagertest.worker.factory.MyWorkerFactory
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import hirondelle.date4j.DateTime

import java.util.TimeZone
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

import nl.cyrolia.stack.android.backend.nodes.GetNodesRequest
import nl.cyrolia.stack.android.common.files.RxFilesCleaner
import nl.cyrolia.stack.android.common.select.SelectFileActivity
import nl.cyrolia.stack.android.login.LoginActivity
import nl.cyrolia.stack.android.login.StartActivity
import nl.cyrolia.stack.android.receive.ReceiveContentActivity
import nl.cyrolia.stack.android.uploads.notification.ChannelManager
import nl.cyrolia.stack.android.util.datetime.RealtimeProvider
import nl.cyrolia.stack.android.util.logging.Log
import nl.cyrolia.stack.android.util.logging.ReleaseTree
import nl.cyrolia.stack.android.util.preferences.GenericPreferences
import nl.cyrolia.stack.android.util.preferences.InstantUploadWorkerPreferences
import nl.cyrolia.stack.android.util.preferences.LoginPreferences
import nl.cyrolia.stack.android.util.remoteconfig.StackRemoteConfig
import nl.cyrolia.stack.android.workmanager.WorkScheduler

import rx.Observable
import rx.plugins.RxJavaErrorHandler
import rx.plugins.RxJavaPlugins

import timber.log.Timber

class StackApplication : MultiDexApplication(), Configuration.Provider {
    /**
     * Logs uncaught exceptions from coroutines launched in scope instead of letting them reach the
     * thread's default handler.
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Timber.e(exception, "Coroutine exception")
        }
    }
    
    /**
     * MainScope runs on the main dispatcher with a supervisor job, so one failing child coroutine
     * does not cancel the others.
     */
    private val scope = MainScope() + exceptionHandler + CoroutineName("StackApplication")
    override fun onCreate() {
        super.onCreate()
        // Must come first, because the companion's context, used a few lines below and by the
        // listener, reads this lateinit field.
        application = this
        ChannelManager.createUploadsNotificationChannel(this)
        BackgroundManager.get().registerListener(backgroundListener)
        RxJavaPlugins.getInstance().registerErrorHandler(object : RxJavaErrorHandler() {
            @Deprecated("Deprecated in Java")
            override fun handleError(e: Throwable) {
                Timber.e(e)
            }
        })
        val context = context
        Timber.plant(ReleaseTree(context))
        scheduleCleanUpTasks()
        initFirebaseRemoteConfig()
        startInstantUploadWorkerifNeeded()
    }

    private fun startInstantUploadWorkerifNeeded() {
        val instantUploadPreferences = InstantUploadWorkerPreferences(
            RealtimeProvider(),
            this
        )
        val scheduler = WorkScheduler()
        // Schedules the worker only when instant upload is enabled and no instance is active yet,
        // so repeated app starts do not queue duplicates.
        scope.launch {
            if(instantUploadPreferences.isInstantUploadEnabled){
                val workManager = WorkManager.getInstance(applicationContext)
                if(!scheduler.isInstantUploadWorkerActive(workManager)) {
                    scheduler.scheduleInstantUploadWorker(workManager, instantUploadPreferences, null)
                }
            }
        }
    }

    private fun initFirebaseRemoteConfig() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // Defaults are set and a further fetch is requested only after the first
        // fetch-and-activate succeeds; fetch(3600L) allows a server fetch only if the cached
        // values are older than an hour.
        remoteConfig.fetchAndActivate().addOnCompleteListener {
            if (it.isSuccessful) {
                remoteConfig.setDefaultsAsync(StackRemoteConfig.defaults)
                remoteConfig.fetch(3600L)

                Timber.i("Initialized Firebase remote config")
            } else {
                Timber.e(it.exception, "Failure initializing Firebase remote config")
            }
        }
    }

    /**
     * Stored in a property so onCreate registers this exact instance with BackgroundManager.
     */
    private val backgroundListener: BackgroundManager.Listener = object : BackgroundManager.Listener {
        override fun onBecameForeground(activity: Activity) {
            Timber.i("Stack App to foreground " + activity.javaClass.name)
            if (shouldShowBiometricPrompt()) {
                Timber.i("Interval time passed ")
                // These activities already show login or the passlock themselves, so StartActivity
                // is launched on top of any other activity only.
                if (activity is StartActivity ||
                    activity is LoginActivity ||
                    activity is ReceiveContentActivity ||
                    activity is SelectFileActivity
                ) {
                    Timber.i("We already show the passlock, no need to show it again")
                } else {
                    showPasslockActivity()
                }
            } else {
                Timber.i("Still in interval time or bypass passcode, no need to show pinlogin")
                // The bypass flag is consumed here: once cleared, the next return to the
                // foreground prompts again if biometrics or device credentials are enabled.
                GenericPreferences.remove(context, "bypassPasscode")
            }
        }

        override fun onBecameBackground(activity: Activity) {
            Timber.i("Stack App to background")
            // Records the epoch-millisecond time of the move to the background in the companion.
            wentToBackgroundAt = System.currentTimeMillis()
        }

    }

    private fun scheduleCleanUpTasks() {
        cleanupOldJsonCacheFiles()
    }

    /**
     * Delete json cache files older than 7 days from the cache dir.
     */
    private fun cleanupOldJsonCacheFiles() {
        val filesCleaner = RxFilesCleaner()
        // Waits ten seconds after startup, then runs the cleanup once.
        Observable.timer(10, TimeUnit.SECONDS)
            .flatMap {
                // The cutoff is computed when the timer fires, not at startup; Spillover lets the
                // seven days cross month boundaries, so three days into a month the cutoff falls
                // four days before that month's end.
                val sevenDaysAgo = DateTime.now(TimeZone.getDefault()).minus(0, 0, 7, 0, 0, 0, 0, DateTime.DayOverflow.Spillover)
                filesCleaner.deleteAllFilesInDirOlderThan(GetNodesRequest.getJsonCacheFolder(context), sevenDaysAgo)
            }
            .subscribe(
                {
                    Log.d(TAG, "Cleanup complete")
                },
                {
                    Timber.e(it)
                }
            )

    }

    private fun showPasslockActivity() {
        val intent = Intent(this, StartActivity::class.java)
        // CLEAR_TASK with NEW_TASK drops the current task's activities, so back cannot return past
        // the passlock; NEW_TASK is required when starting from an application context.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * Each read builds a new delegating factory that tries MyWorkerFactory, and a one-thread pool,
     * so workers run one at a time.
     */
    override val workManagerConfiguration: Configuration get() {
        val myWorkerFactory = DelegatingWorkerFactory()
        myWorkerFactory.addFactory(MyWorkerFactory())
        return Configuration.Builder()
            .setMinimumLoggingLevel(android.util.Log.DEBUG)
            .setWorkerFactory(myWorkerFactory)
            .setExecutor(Executors.newFixedThreadPool(1))
            .build()
    }

    companion object {

        private const val UPLOAD_SERVICE_NAMESPACE = "nl.cyrolia.stack"
        const val TAG = "StackApplication"
        /*
         *  global stack application instance
         */
        @Suppress("Lateinit")
        private lateinit var application: StackApplication
        private var wentToBackgroundAt: Long = 0L

        /**
         * Throws if called before onCreate has stored the instance.
         */
        fun getApplication() = application

        val context: Context
            get() = getApplication()

        /**
         * Returns an empty string if the package lookup fails or the version name is null.
         */
        val versionName: String
            get() = try {
                getApplication().packageManager.getPackageInfo(getApplication().packageName, 0).versionName ?: ""
            } catch (exception: PackageManager.NameNotFoundException) {
                ""
            }

        /**
         * Returns 0 and logs the message if the package lookup fails.
         */
        val versionCode: Int
            get() = try {
                getApplication().packageManager.getPackageInfo(getApplication().packageName, 0).versionCode
            } catch (exception: PackageManager.NameNotFoundException) {
                Timber.e(exception.message)
                0
            }

        val packageName: String get() = getApplication().packageName


        /**
         * True only when biometrics or device credentials are enabled and the bypassPasscode flag
         * is not set to true.
         */
        fun shouldShowBiometricPrompt(): Boolean {
            return (LoginPreferences.getBiometricsEnabled() || LoginPreferences.getDeviceCredentialsEnabled())
                    && !GenericPreferences.getBoolean(context, "bypassPasscode")
        }
    }
}
