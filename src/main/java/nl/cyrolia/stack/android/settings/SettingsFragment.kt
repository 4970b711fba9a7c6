/*
 * Builds the settings screen from an XML layout plus two Compose views, and wires each row to
 * preferences, to the settings view model or to another activity. onCreate must run first, because
 * it creates the biometrics repository that the lazily built view model needs. onCreateView and
 * onViewCreated then attach click handlers, state observers and the account and biometrics UIs.
 * Results come back through event-bus handlers, permission callbacks routed by request code and
 * onActivityResult, which saves chosen upload folders or re-checks biometric enrollment. Logging
 * out, from the menu or from the account list, tells the view model, runs the Rx logout and
 * restarts the account screen in a fresh task. The feedback path may copy the private log file to
 * external storage for a support mail and delete that copy in onDestroy.
 */
package nl.cyrolia.stack.android.settings

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings.ACTION_BIOMETRIC_ENROLL
import android.provider.Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.biometric.BiometricManager
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.EventBusBaseFragment
import nl.cyrolia.stack.android.StackApplication
import nl.cyrolia.stack.android.backend.StackApiFactory
import nl.cyrolia.stack.android.backend.users.RxLogout
import nl.cyrolia.stack.android.common.RequestCodes
import nl.cyrolia.stack.android.common.extensions.ToComposable
import nl.cyrolia.stack.android.common.guava.Optional
import nl.cyrolia.stack.android.common.select.SelectFolderActivity
import nl.cyrolia.stack.android.documentscanner.ScannerPreferences
import nl.cyrolia.stack.android.instantupload.MediaType
import nl.cyrolia.stack.android.login.AccountActivity
import nl.cyrolia.stack.android.login.multiuser.AccountView
import nl.cyrolia.stack.android.login.multiuser.InsertUserUseCase
import nl.cyrolia.stack.android.login.multiuser.User
import nl.cyrolia.stack.android.login.multiuser.UserSelectorItem
import nl.cyrolia.stack.android.servicelocator.RealServiceLocator
import nl.cyrolia.stack.android.settings.biometrics.BiometricType
import nl.cyrolia.stack.android.settings.biometrics.BiometricsPromptSpec
import nl.cyrolia.stack.android.settings.biometrics.BiometricsView
import nl.cyrolia.stack.android.settings.biometrics.BioMetricsPromptResult
import nl.cyrolia.stack.android.settings.biometrics.launchBioMetricPromp
import nl.cyrolia.stack.android.settings.viewmodel.BiometricsRepository
import nl.cyrolia.stack.android.settings.viewmodel.RealBiometricsRepository
import nl.cyrolia.stack.android.settings.viewmodel.SettingsViewModel
import nl.cyrolia.stack.android.settings.viewmodel.SettingsViewState
import nl.cyrolia.stack.android.trash.TrashActivityNew
import nl.cyrolia.stack.android.ui.DataState
import nl.cyrolia.stack.android.util.CloseUtil
import nl.cyrolia.stack.android.util.IntentUtil
import nl.cyrolia.stack.android.util.datetime.RealtimeProvider
import nl.cyrolia.stack.android.util.preferences.BackupPreferences
import nl.cyrolia.stack.android.util.preferences.GenericPreferences
import nl.cyrolia.stack.android.util.preferences.InstantUploadPreferences
import nl.cyrolia.stack.android.util.preferences.InstantUploadWorkerPreferences
import nl.cyrolia.stack.android.util.preferences.LoginPreferences
import nl.cyrolia.stack.android.util.preferences.PrivacyPreferences
import nl.cyrolia.stack.android.util.preferences.RealLoginPreferences
import nl.cyrolia.stack.android.util.version.Version
import nl.cyrolia.stack.android.util.logging.Log
import nl.cyrolia.stack.android.workmanager.WorkScheduler
import androidx.work.WorkManager
import org.greenrobot.eventbus.Subscribe
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

class SettingsFragment : EventBusBaseFragment() {

    /**
     * Nullable because it is set only after the layout is inflated, yet the permission and
     * folder-result paths dereference both upload views with !! and so assume they exist by then.
     */
    private var instantPictureUploadView: InstantPictureUploadView? = null
    private var instantVideoUploadView: InstantVideoUploadView? = null
    /**
     * Assigned in onCreateView; handleResetCount reads it, so no version-row tap can be handled
     * before that.
     */
    private lateinit var backupPreferences: BackupPreferences

    /**
     * Assigned in onCreate and captured by the view model factory below; the factory lambda runs
     * only on the first access of settingsViewModel, so that access must come after onCreate.
     */
    private lateinit var biometricsRepository: BiometricsRepository

    /**
     * Built lazily through viewModels with a factory; the BackupPreferences passed here is a
     * separate instance from the backupPreferences field. StackApiFactory.getInstance() is forced
     * non-null, so the API factory must already be set up when this first runs.
     */
    val settingsViewModel: SettingsViewModel by viewModels {
        SettingsViewModel.Factory(
            backupPreferences = BackupPreferences(requireContext()),
            instantUploadWorkerPreferences = InstantUploadWorkerPreferences(
                timeProvider = RealtimeProvider(),
                context = requireContext()
            ),
            workManager = WorkManager.getInstance(requireContext()),
            workScheduler = WorkScheduler(),
            stackApi = StackApiFactory.getInstance()!!.stackCoroutinesApi,
            timeProvider = RealtimeProvider(),
            userRepository = RealServiceLocator.getUserRepository(requireContext()),
            loginPreferences = RealLoginPreferences(requireContext()),
            biometricsRepository = biometricsRepository
        )
    }

    /**
     * Counts taps on the version row while a backup is marked complete; it is kept only in memory,
     * so a new fragment instance starts again at zero.
     */
    private var ibResetCounter: Int = 0

    /**
     * Path of the last log copy written for feedback; when it is empty, onDestroy has nothing to
     * delete.
     */
    private var logFileLocation = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val context: Context = requireContext()

        // Must be set before any click on the version row can reach handleResetCount.
        backupPreferences = BackupPreferences(context)

        // The base-class overload inflates R.layout.fragment_settings; the saq lookups and the
        // view returned below depend on it having run.
        onCreateView(inflater, container, savedInstanceState, R.layout.fragment_settings)
        // Needed so onCreateOptionsMenu is called and the logout item appears.
        setHasOptionsMenu(true)

        // Both upload views get this fragment's view model instance, so their settings go through
        // the same object that the wifi-only checkbox and onActivityResult use.
        instantPictureUploadView =
            saq.id(R.id.instantPictureUploadView).getView(InstantPictureUploadView::class.java)
        instantPictureUploadView?.setSettingsViewModel(settingsViewModel)

        instantVideoUploadView =
            saq.id(R.id.instantVideoUploadView).getView(InstantVideoUploadView::class.java)
        instantVideoUploadView?.setSettingsViewModel(settingsViewModel)

        saq.id(R.id.help).clicked {
            IntentUtil.openWebsite(
                this.context,
                HELP_URL
            )
        }
        setPrivacyURL()
        // Shows the version name and the version code joined by a comma, each formatted through
        // its own string resource.
        saq.id(R.id.version).text(
            "${getString(R.string.settings_versionX, StackApplication.versionName)}, " +
                    getString(
                        R.string.settings_versionCode,
                        StackApplication.versionCode.toString()
                    )
        )
        // Tapping the version row is a hidden gesture that counts toward resetting instant backup;
        // see handleResetCount.
        saq.id(R.id.versionSection).clicked {
            handleResetCount()
        }

        saq.id(R.id.feedback).clicked { feedback() }
        saq.id(R.id.review).clicked {
            // The view intent is restricted by setPackage to the store app's package, so it is not
            // offered to other apps that handle the link.
            val playStorePromotionIntent =
                Intent(Intent.ACTION_VIEW, Uri.parse(PLAYSTORE_URL)).setPackage("com.android.vending")
            startActivity(playStorePromotionIntent)
        }

        saq.id(R.id.trash).view.setOnClickListener {
            startActivity(Intent(this.context, TrashActivityNew::class.java))
        }
        saq.id(R.id.trash).view.setOnClickListener {
            startActivity(Intent(this.context, TrashActivityNew::class.java))
        }
        // The checkbox starts from the view model's value; the row click below flips the box and
        // writes the new state back, so view and model stay in step.
        saq.id(R.id.instantUploadWifiOnlyCheckBox)
            .getView(AppCompatCheckBox::class.java).setChecked(settingsViewModel.isInstantUploadWifiOnly)
        saq.id(R.id.instantUploadWifiOnly).clicked {
            val checkBox = saq.id(R.id.instantUploadWifiOnlyCheckBox).checkBox
            checkBox.setChecked(!checkBox.isChecked)
            settingsViewModel.isInstantUploadWifiOnly = (checkBox.isChecked)
        }

        return view
    }

    /**
     * Resets instant backup after ten taps while a backup is complete. Taps one to nine raise the
     * counter from 0 to 9. The tenth finds it at 9, clears the complete flag, disables backup,
     * rewinds the query offset to 0, refreshes the picture view and shows a toast. Taps while no
     * backup is complete change nothing, and the count reached so far is kept.
     */
    private fun handleResetCount() {
        backupPreferences.let {
            if (it.isBackupComplete) {
                if (ibResetCounter >= 9) {
                    it.resetBackupComplete()
                    it.isBackupEnabled = false
                    it.saveQueryBackupOffset(0)
                    instantPictureUploadView?.refresh()
                    ibResetCounter = 0
                    Toast.makeText(
                        context,
                        getString(R.string.resetInstantBackupToast),
                        Toast.LENGTH_LONG
                    ).show()
                    // Returning skips the increment, so the counter stays at 0 after a reset.
                    return
                }
                ibResetCounter++
            }
        }
    }

    /**
     * Picks the privacy page by the default locale's country code: NL and BE get their own pages,
     * and every other country gets the general one.
     */
    private fun setPrivacyURL() {
        val country = Locale.getDefault().country
        if (country == "NL") {
            saq.id(R.id.PrivacyPolicy).clicked {
                IntentUtil.openWebsite(
                    requireContext(),
                    PRIVACY_URL_NL
                )
            }
        } else if (country == "BE") {
            saq.id(R.id.PrivacyPolicy).clicked {
                IntentUtil.openWebsite(
                    requireContext(),
                    PRIVACY_URL_BE
                )
            }
        } else {
            saq.id(R.id.PrivacyPolicy).clicked {
                IntentUtil.openWebsite(
                    requireContext(),
                    PRIVACY_URL_EN
                )
            }
        }
    }

    override fun onDestroyView() {
        // Clears the base class's Rx subscriptions before the view is torn down.
        compositeSubscription.clear()
        super.onDestroyView()
    }

    /**
     * Asks the host activity for media read permission. The request code comes from the event, so
     * the result can later be routed to the picture or the video view.
     */
    @Subscribe
    fun onEvent(event: RequestPermissionEvent) {
        // From Android 13, storage reads use per-media permissions, so image and video access are
        // requested together; older versions use the single read-storage permission.
        if (Version.isTiramisuOrNewer()) {
            val activity = context as AppCompatActivity

            activity.requestPermissions(
                arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                ),
                event.which.requestCode
            )
        } else {
            val activity = context as AppCompatActivity?
            if (activity != null) {
                activity.requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    event.which.requestCode
                )
            }
        }
    }

    /**
     * Both upload views are told of a denial, whichever one asked.
     */
    fun permissionDenied() {
        instantPictureUploadView!!.permissionDenied()
        instantVideoUploadView!!.permissionDenied()
    }

    /**
     * Routes a granted permission by request code. The picture and video codes enable the matching
     * upload view, and the log-file code re-runs feedback, which then passes its permission check.
     */
    fun permissionGranted(requestCode: Int) {
        if (requestCode == RequestCodes.READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_PICTURE) {
            instantPictureUploadView!!.permissionGranted()
        }
        if (requestCode == RequestCodes.READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_VIDEO) {
            instantVideoUploadView!!.permissionGranted()
        }
        if (requestCode == RequestCodes.WRITE_EXTERNAL_STORAGE_LOGFILE) {
            feedback()
        }
    }

    /**
     * Creates the biometrics repository here, before any view code touches settingsViewModel, and
     * records the logged-in user.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        biometricsRepository = RealBiometricsRepository(
            biometricManager = BiometricManager.from(requireContext())
        )

        context?.apply {
            insertUserLoggedInUser(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fragmentContext = context

        // Each row click flips its checkbox first and then saves the new state, so the stored
        // value matches what is shown.
        fragmentContext?.apply {
            saq.id(R.id.enabledDebugLog).clicked {
                val checkBox = saq.id(R.id.debugLogCheckBox).checkBox
                checkBox.isChecked = !checkBox.isChecked

                InstantUploadPreferences.setDebugLogEnabled(this, checkBox.isChecked)
            }

            saq.id(R.id.analytics).clicked {
                val checkbox = saq.id(R.id.analyticsCheckBox).checkBox
                checkbox.isChecked = !checkbox.isChecked

                PrivacyPreferences.setAnalyticsEnabled(this, checkbox.isChecked)
                // Applies the saved choice to Crashlytics and Analytics collection right away.
                checkAndEnforcePrivacySettings()
            }

            saq.id(R.id.enableScanLayout).clicked {
                val checkbox = saq.id(R.id.saveScansLocal).checkBox
                checkbox.isChecked = !checkbox.isChecked

                ScannerPreferences.setSaveScansLocally(this, checkbox.isChecked)
            }

            // Image quality for casting is kept under the generic boolean key hqImageStreaming;
            // the listener writes each change straight back.
            val chromecastImageQuality = saq.id(R.id.chromecastImageQuality)
                .getView(LabelCheckBoxView::class.java)
            chromecastImageQuality.checked = (
                GenericPreferences.getBoolean(
                    this,
                    "hqImageStreaming"
                )
            )
            chromecastImageQuality.onCheckChangeListener = {
                GenericPreferences.setBoolean(
                    this,
                    "hqImageStreaming",
                    it!!
                )
            }
        }

        // Collects the user info in the view lifecycle scope, so collection stops with the view.
        // collectLatest drops work for a stale value, and null values leave the disk usage view
        // unchanged.
        viewLifecycleOwner.lifecycleScope.launch {
            settingsViewModel.me.collectLatest { me ->
                me?.apply {
                    saq.id(R.id.diskUsageView).getView(BytesUsedView::class.java).update(me)
                }
            }
        }

        // The account list renders only once the users LiveData has a value. Picking a user logs
        // out and opens the account screen for that user; adding a user logs out with no preset
        // account.
        saq.id(R.id.usersComposeView).getView(ComposeView::class.java).setContent {
            val users: List<UserSelectorItem>? by settingsViewModel.users.observeAsState()
            users?.let { userList ->
                AccountView(
                    userItemModifier = Modifier.padding(horizontal = 16.dp),
                    users = userList,
                    onUserSelected = { user ->
                        doLogout(user)
                    },
                    onAddNewUserClicked = {
                        doLogout(null)
                    },
                )
            }
        }

        // Starts from DataState.Empty until the view model's flow emits;
        // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED.
        saq.id(R.id.biometricsSetupComposeView).getView(ComposeView::class.java).setContent {
            val systemState by settingsViewModel.settingsViewState.collectAsStateWithLifecycle(
                initialValue = DataState.Empty<SettingsViewState>()
            )
            systemState.ToComposable {

                with(it.biometrics) {
                    // Keyed on errorRandomKey, the toast shows once per key value: recomposition
                    // with the same key does not repeat it, while a new key shows even an
                    // unchanged message.
                    LaunchedEffect(errorRandomKey) {
                        errorMessage?.let { error ->
                            Toast.makeText(fragmentContext, error, Toast.LENGTH_LONG).show()
                        }
                    }

                    BiometricsView(
                        biometricsDeviceClicked = {
                            launchBiometric(BiometricsPromptSpec.DEVICE)
                        },
                        biometricsStrongClicked = {
                            launchBiometric(BiometricsPromptSpec.STRONG)
                        },
                        deviceCredentialsEnabled = biometricsDeviceEnabled,
                        biometricsStrongEnabled = biometricsStrongEnabled,
                        biometricsDeviceSupported = biometricsDeviceSupported,
                        biometricsStrongSupported = biometricsStrongSupported
                    )
                }
            }
        }
    }

    /**
     * Runs the biometric prompt in the fragment's lifecycle scope and does nothing unless the
     * context is a FragmentActivity. A NotEnrolled result opens the system enrollment screen;
     * every other result goes to the view model to toggle the setting.
     */
    fun launchBiometric(promptSpec: BiometricsPromptSpec) {
        (context as? FragmentActivity)?.apply {
            this@SettingsFragment.lifecycleScope.launch {
                try {
                    when (val result = launchBioMetricPromp(this@apply, promptSpec)) {
                        is BioMetricsPromptResult.NotEnrolled ->
                            openBiometricEnrollment(result.biometricType)
                        else -> settingsViewModel.toggleBiometrics(result)
                    }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so the coroutine ends with the lifecycle; only
                    // other exceptions are logged and swallowed.
                    throw e
                } catch (e: Exception) {
                    Log.e(TAG, "Biometric authentication error", e)
                }
            }
        }
    }

    /**
     * Opens the system enrollment screen limited to the authenticators of biometricType, and the
     * result returns to onActivityResult under that type's request code. When no activity handles
     * the action, a toast is shown instead.
     */
    fun openBiometricEnrollment(biometricType: BiometricType) {
        try {
            val enrollIntent = Intent(
                ACTION_BIOMETRIC_ENROLL
            ).apply {
                putExtra(
                    EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                    biometricType.biometricsApiValue
                )
            }
            startActivityForResult(enrollIntent, biometricType.requestCode)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                context,
                getString(R.string.EnrollmentNotSupported),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Adds the saved login as a known user, but only when both the username and the Stack web
     * address are stored; otherwise nothing is inserted.
     */
    private fun insertUserLoggedInUser(context: Context) {
        val username = LoginPreferences.getUsername()
        val stackWebadres = LoginPreferences.getStackWebadres(context)

        if (username.isPresent && stackWebadres.isPresent) {
            InsertUserUseCase(context, RealServiceLocator).execute(stackWebadres.get(), username.get())
        }
    }

    /**
     * Crash reporting and analytics collection both follow the single analytics preference.
     */
    private fun checkAndEnforcePrivacySettings() {
        FirebaseCrashlytics.getInstance()
            .setCrashlyticsCollectionEnabled(PrivacyPreferences.isAnalyticsEnabled(context))
        FirebaseAnalytics.getInstance(requireContext())
            .setAnalyticsCollectionEnabled(PrivacyPreferences.isAnalyticsEnabled(context))
    }

    /**
     * Copies the private logfile.log into a Stack folder under the app's external files directory,
     * named LOG_ plus a yyyyMMdd_HHmmss timestamp and .txt, and records the path in
     * logFileLocation. Any failure, such as a missing log file, is logged and yields absent. Both
     * streams are closed in finally either way.
     */
    private fun copyLogFileToExternalStorage(): Optional<File> {
        var logFileName: FileInputStream? = null
        var logFileOutputStream: FileOutputStream? = null

        val rootDir = requireContext().getExternalFilesDir(null)
        val externalPath =
            rootDir.toString() + File.separator + "Stack" + File.separator
        val outputDir = File(externalPath)

        try {
            logFileName = requireContext().openFileInput("logfile.log")

            if (!outputDir.exists()) {
                outputDir.mkdirs()
            }

            val timeStamp =
                SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())

            logFileLocation = (outputDir.path
                    + File.separator
                    + "LOG_"
                    + timeStamp
                    + ".txt")

            val dest = File(logFileLocation)

            logFileOutputStream = FileOutputStream(dest)

            val buf = ByteArray(1024)
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            var len: Int = logFileName.read(buf, 0, 1024)
            while (len >= 0) {
                logFileOutputStream.write(buf, 0, len)
                len = logFileName.read(buf, 0, 1024)
            }
            logFileOutputStream.flush()

            return Optional.of(dest)
        } catch (e: Exception) {
            timber.log.Timber.e(e)
        } finally {
            CloseUtil.closeClosable(logFileName)
            CloseUtil.closeClosable(logFileOutputStream)
        }
        return Optional.absent()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Adds the settings menu, which holds the logout item handled below.
        inflater.inflate(R.menu.settings_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Menu logout tells the view model first, then runs the Rx logout. The account screen
        // opens on the main thread with no preset account, whether logout succeeds or fails.
        if (item.itemId == R.id.logout) {
            settingsViewModel.handleLogout()
            RxLogout.logout(context)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { navigateToAccountActivity(null, null) },
                    { navigateToAccountActivity(null, null) }
                )
            return false
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Same flow as the menu logout, but it passes the chosen user's address and username on, or
     * nulls when a new user is being added.
     */
    fun doLogout(newUser: User?) {
        settingsViewModel.handleLogout()
        RxLogout.logout(context)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { navigateToAccountActivity(newUser?.stackAddress, newUser?.username) },
                { navigateToAccountActivity(newUser?.stackAddress, newUser?.username) }
            )
    }

    /**
     * Opens the account screen as the root of a new task and clears the current one, so back does
     * not return here. The preset extras are added only when both values are non-null.
     */
    private fun navigateToAccountActivity(
        existingStackAddress: String?,
        existingUsername: String?
    ) {
        val intent = Intent(
            context,
            AccountActivity::class.java
        )
        if (existingStackAddress != null && existingUsername != null) {
            intent.putExtra("existingStackAddress", existingStackAddress)
            intent.putExtra("existingUsername", existingUsername)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Re-reads the three checkbox preferences on each resume, so values changed while the fragment
     * was paused are shown correctly.
     */
    override fun onResume() {
        super.onResume()

        saq.id(R.id.debugLogCheckBox).checkBox.isChecked =
            (InstantUploadPreferences.isDebugLogEnabled(context))
        saq.id(R.id.analyticsCheckBox).checkBox.isChecked =
            (PrivacyPreferences.isAnalyticsEnabled(context))
        saq.id(R.id.saveScansLocal).checkBox.isChecked =
            ScannerPreferences.getSaveScansLocally(requireContext())
    }

    override fun onDestroy() {
        // Removes the log copy made for feedback when the fragment is destroyed.
        deleteLogFileFromExternalLocation(logFileLocation)
        super.onDestroy()
    }

    /**
     * Deletes only when a path was recorded and write-storage permission is granted; the log line
     * reports whether File.delete succeeded.
     */
    private fun deleteLogFileFromExternalLocation(location: String) {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED && location.isNotEmpty()) {
            Timber.d(
                "Logfile [%s] deleted [%s]",
                location,
                java.lang.Boolean.toString(File(location).delete())
            )
        }
    }

    /**
     * Starts a support mail. With the debug log off, the mail has no attachment. With it on,
     * Android 10 or older without write permission first requests it, and permissionGranted calls
     * back in here. Otherwise the log is copied and passed on as an Optional that is absent if the
     * copy failed.
     */
    private fun feedback() {
        if (context != null) {
            if (InstantUploadPreferences.isDebugLogEnabled(context)) {
                // Storage write access exists up to Android 10; later the copy needs none.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        RequestCodes.WRITE_EXTERNAL_STORAGE_LOGFILE
                    )
                } else {
                    val logFile: Optional<File> = copyLogFileToExternalStorage()
                    IntentUtil.sendSupportMail(context, logFile)
                }
            } else {
                IntentUtil.sendSupportMail(context, Optional.absent())
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles results from the folder chooser and the biometric enrollment screen; results for
        // any other request code are ignored.
        when (requestCode) {
            REQUEST_CODE_SELECT_IMAGE_UPLOAD_FOLDER -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The path and the parent id are saved separately, and only when their extras
                    // are present; after an OK result the view is refreshed in every case.
                    data?.getStringExtra("dataPath")?.apply {
                        settingsViewModel.setImageUploadPath(
                            this,
                            MediaType.IMAGE
                        )
                    }
                    data?.getStringExtra("dataParentId")?.apply {
                        settingsViewModel.setImageUploadParentId(
                            this,
                            MediaType.IMAGE
                        )
                    } // Don't attempt to persist the new settingValue if no id was sent
                    instantPictureUploadView!!.refresh()
                }
            }

            REQUEST_CODE_SELECT_VIDEO_UPLOAD_FOLDER -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Same handling as the image branch, applied to the video upload settings and
                    // view.
                    data?.getStringExtra("dataPath")?.apply {
                        settingsViewModel.setVideoUploadPath(
                            this,
                            MediaType.VIDEO
                        )
                    }
                    data?.getStringExtra("dataParentId")?.apply {
                        settingsViewModel.setVideoUploadParentId(
                            this,
                            MediaType.VIDEO
                        )
                    } // Don't attempt to persist the new settingValue if no id was sent
                    instantVideoUploadView!!.refresh()
                }
            }

            else -> {

                // Enrollment results are matched by the two biometric types' request codes.
                // resultCode is not checked, so the setting toggles only when the repository
                // reports the type as enrolled now.
                if (requestCode == BiometricType.STRONG.requestCode ||
                    requestCode == BiometricType.DEVICE.requestCode) {
                    BiometricType.fromRequestCode(requestCode).apply {
                        if (this != null && biometricsRepository.biometricsEnrolled(this)) {
                            settingsViewModel.toggleBioMetricType(this)
                        }
                    }
                }
            }
        }
    }

    @Subscribe
    fun selectUpload(event: SelectUploadEvent) {
        val intent: Intent = SelectFolderActivity.forUploadLocationChooser(context)
        if (event.type === SelectUploadEvent.Type.IMAGE) {
            startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGE_UPLOAD_FOLDER)
        } else {
            startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO_UPLOAD_FOLDER)
        }
    }

    companion object {
        private const val TAG = "SettingsFragment"

        /**
         * Distinct request codes that onActivityResult uses to tell the two folder choices apart.
         */
        const val REQUEST_CODE_SELECT_IMAGE_UPLOAD_FOLDER: Int = 5000
        const val REQUEST_CODE_SELECT_VIDEO_UPLOAD_FOLDER: Int = 5001
        const val REQUEST_CODE_BIOMETRIC_ENROLLMENT: Int = 5002

        const val PLAYSTORE_URL =
            "https://play.google.com/store/apps/details?id=nl.cyrolia.stack"
        private const val PRIVACY_URL_NL =
            "https://www.company-nl.example/legal-and-security/privacy-policy/"
        private const val PRIVACY_URL_BE =
            "https://www.company-be.example/legal-and-security/privacy-policy/"
        private const val PRIVACY_URL_EN =
            "https://www.company-eu.example/legal-and-security/privacy-policy/"
        private const val HELP_URL = "https://www.company-nl.example/knowledgebase/stack"

        @JvmStatic
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }
}
