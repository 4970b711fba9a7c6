/*
 * Backs the settings screen: it holds the picture-backup status, the biometric lock switches, the
 * instant-upload switches and the user list, and turns user actions into preference writes and
 * WorkManager scheduling. Starting a backup stores a timestamp and schedules the backup worker,
 * then starts a coroutine that re-reads media metadata and saved offsets, estimates the bytes left
 * and posts a progress, label and button to backupStatus, waiting three seconds between passes
 * until progress reaches one. Biometric settings live in a StateFlow of DataState that is copied
 * on each change, and the matching preference is written alongside. BackupPreferences is the state
 * shared by the polling loop, backup scheduling and the error label, and queryBackStatusJob is the
 * handle through which polling is stopped or replaced.
 */
package nl.cyrolia.stack.android.settings.viewmodel

import android.Manifest
import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.RemoteException
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import kotlin.random.Random
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.NetworkUsageAccessDialogFragment
import nl.cyrolia.stack.android.StackApplication
import nl.cyrolia.stack.android.backend.StackApiFactory
import nl.cyrolia.stack.android.backend.StackCoroutinesApi
import nl.cyrolia.stack.android.backend.users.Me
import nl.cyrolia.stack.android.backup.CreateBackupFolder
import nl.cyrolia.stack.android.backup.content.BackupAndInstantUploadMediaRepository
import nl.cyrolia.stack.android.backup.content.ContentResolverDataSource
import nl.cyrolia.stack.android.instantupload.MediaType
import nl.cyrolia.stack.android.login.multiuser.AddNewUser
import nl.cyrolia.stack.android.login.multiuser.UserSelectorItem
import nl.cyrolia.stack.android.settings.biometrics.BioMetricsPromptResult
import nl.cyrolia.stack.android.settings.biometrics.BiometricType
import nl.cyrolia.stack.android.ui.DataState
import nl.cyrolia.stack.android.util.database.UserRepository
import nl.cyrolia.stack.android.util.datetime.TimeProvider
import nl.cyrolia.stack.android.util.formatters.DurationFormatter
import nl.cyrolia.stack.android.util.logging.Log
import nl.cyrolia.stack.android.util.preferences.BackupPreferences
import nl.cyrolia.stack.android.util.preferences.ILoginPreferences
import nl.cyrolia.stack.android.util.preferences.InstantUploadWorkerPreferences
import nl.cyrolia.stack.android.util.preferences.LoginPreferences
import nl.cyrolia.stack.android.workmanager.WorkScheduler
import nl.cyrolia.stack.android.workmanager.workers.status.ErrorKind
import timber.log.Timber

@Suppress("LargeClass")
class SettingsViewModel(
    private val backupPreferences: BackupPreferences,
    private val instantUploadWorkerPreferences: InstantUploadWorkerPreferences,
    private val workManager: WorkManager,
    private val workScheduler: WorkScheduler,
    private val stackApi: StackCoroutinesApi,
    private val timeProvider: TimeProvider,
    private val userRepository: UserRepository,
    private val loginPreferences: ILoginPreferences,
    private val biometricsRepository: BiometricsRepository
) : ViewModel() {

    /**
     * Read by the polling loop to get image and video metadata newer than the reference timestamp.
     */
    private val queries = BackupAndInstantUploadMediaRepository(
        ContentResolverDataSource.create()
    )
    private val _backupStatus = MutableLiveData<PictureBackupStatus>()
    val backupStatus: LiveData<PictureBackupStatus> = _backupStatus
    /**
     * Holds the running polling coroutine so that cancelBackup, startBackup and the loop itself
     * can stop it.
     */
    private var queryBackStatusJob: Job? = null

    /**
     * Polls getMe once a minute, and failures are logged without ending the loop; a null body is
     * emitted as null, which is why the type is Me?.
     */
    val me: Flow<Me?> = flow {
        while (true) {
            try {
                emit(stackApi.getMe().body())
            } catch (e: Exception) {
                Timber.w(e, "Error during retrieval of /me")
            }
            delay(1.minutes)
        }
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 1)

    /**
     * Filled in init with the stored users for the current web address and username, with
     * AddNewUser always placed last.
     */
    val users = MutableLiveData(listOf<UserSelectorItem>())

    /**
     * Both enabled flags start false, and only the supported flags come from the repository; init
     * then overwrites the enabled flags from login preferences if either one is set.
     */
    private val _settingsViewState = MutableStateFlow<DataState<SettingsViewState>>(
        DataState.Success(
            SettingsViewState(
                biometrics = BiometricsViewState(
                    biometricsDeviceEnabled = false,
                    biometricsStrongEnabled = false,
                    biometricsStrongSupported = biometricsRepository.isBiometricsStrongSupported(),
                    biometricsDeviceSupported = biometricsRepository.isBiometricsDeviceSupported()
                )
            )
        )
    )
    val settingsViewState: Flow<DataState<SettingsViewState>> = _settingsViewState

    init {
        // Seeds the status from preferences so that backupStatus is never null, which the copy in
        // queryBackupStatus depends on.
        _backupStatus.value = PictureBackupStatus(
            backupPreferences.isBackupEnabled,
            backupPreferences.isBackupComplete
        )

        // Only reads preferences into the state when at least one of them is on, since both flags
        // already start false.
        if (loginPreferences.isDeviceCredentialsEnabled() || loginPreferences.isBiometricEnabled()) {
            _settingsViewState.update { dataState ->
                dataState.map {
                    it.copy(
                        biometrics = it.biometrics.copy(
                            biometricsDeviceEnabled = loginPreferences.isDeviceCredentialsEnabled(),
                            biometricsStrongEnabled = loginPreferences.isBiometricEnabled()
                        )
                    )
                }
            }
        }

        if (backupPreferences.isBackupEnabled) {
            // Resumes polling for a backup that was left enabled, for example after the screen is
            // recreated.
            periodicallyQueryBackupStatus(StackApplication.getApplication())
        }

        // An absent Optional becomes null, so selectAll may be passed null for either the web
        // address or the username.
        val webAdres = LoginPreferences.getStackWebadres(StackApplication.getApplication())
            .takeIf { it.isPresent }?.get()
        val username = LoginPreferences.getUsername().takeIf { it.isPresent }?.get()
        users.value = userRepository.selectAll(webAdres, username) + listOf(AddNewUser)
    }

    /**
     * Enabled flips the matching preference, Failure posts an error into the state, and the other
     * results change nothing.
     */
    fun toggleBiometrics(result: BioMetricsPromptResult) {
        when (result) {
            is BioMetricsPromptResult.Enabled -> {
                toggleBioMetricType(result.biometricType)
            }
            is BioMetricsPromptResult.Failure -> {
                _settingsViewState.update { dataState ->
                    dataState.map {
                        it.copy(
                            biometrics =
                            it.biometrics.copy(
                                errorRandomKey = Random.nextInt(),
                                errorMessage = result.errorMessage
                            )
                        )
                    }
                }
                Log.e("SettingsViewModel", "${result.errorCode} -> ${result.errorMessage}")
            }
            is BioMetricsPromptResult.NotEnrolled -> {
                // Do nothing
            }
            else -> {}
        }
    }

    /**
     * Each branch computes the new value from the stored preference, not from the view state, then
     * updates the view state before writing the preference back; any other type is ignored.
     */
    fun toggleBioMetricType(type: BiometricType) {
        when (type) {
            BiometricType.DEVICE -> {
                val newValue = !loginPreferences.isDeviceCredentialsEnabled()
                _settingsViewState.update { dataState ->
                    dataState.map {
                        it.copy(
                            biometrics = it.biometrics.copy(
                                biometricsDeviceEnabled = newValue
                            )
                        )
                    }
                }
                loginPreferences.setDeviceCredentialsEnabled(newValue)
            }
            BiometricType.STRONG -> {
                val newValue = !loginPreferences.isBiometricEnabled()
                _settingsViewState.update { dataState ->
                    dataState.map {
                        it.copy(
                            biometrics = it.biometrics.copy(
                                biometricsStrongEnabled = newValue
                            )
                        )
                    }
                }
                loginPreferences.setBiometricEnabled(newValue)
            }
            else -> {
                // Do nothing
            }
        }
    }

    /**
     * Must be called before polling starts, because the loop uses backupTimestamp as its reference
     * when there is no earlier backup timestamp.
     */
    fun startBackup(context: Context) {
        backupPreferences.backupTimestamp = timeProvider.getNow()
        // The usage-access dialog is shown only when the permission is missing, the request has
        // not been seen, the device runs P or newer and the context is an AppCompatActivity; in
        // any other case it is silently skipped.
        if (needsUsageStatsPermission(context)) {
            if (!backupPreferences.getUsageAccessRequestSeen()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val fragment: DialogFragment = NetworkUsageAccessDialogFragment()
                    (context as? AppCompatActivity)?.supportFragmentManager?.let {
                        fragment.show(it, "NetworkUsageAccessDialog")
                    }
                }
            }
        }

        // The status and the preference are set before the coroutine runs, so the screen shows
        // backup as running while scheduling is still in progress.
        _backupStatus.value = PictureBackupStatus(true)

        backupPreferences.isBackupEnabled = true
        viewModelScope.launch {
            // Instant upload is cancelled first because backup and instant upload are kept
            // exclusive; enabling instant upload in turn cancels backup.
            workScheduler.cancelInstantUploadWorker(workManager)
            CreateBackupFolder(
                stackCoroutinesApi = StackApiFactory.getInstance().stackCoroutinesApi,
                backupPreferences = backupPreferences
            ).createBackupFolderParentIdIfNotExists()
            workScheduler.scheduleBackupAndUploadWorkerRequest(workManager, backupPreferences)
            // Any earlier polling job, such as the one started in init, is cancelled before a new
            // one begins, so two loops never write to the same LiveData.
            queryBackStatusJob?.cancel()
            periodicallyQueryBackupStatus(context)
        }
    }

    /**
     * CANCEL stops the backup, RETRY runs the full startBackup path again, and any other action
     * does nothing.
     */
    fun stopOrRetry(context: Context, action: ButtonState.Action) {
        when (action) {
            ButtonState.Action.CANCEL -> cancelBackup()
            ButtonState.Action.RETRY -> startBackup(context)
            else -> Unit
        }
    }

    private fun cancelBackup() {
        // Polling is stopped first so that it cannot post progress over the reset status that
        // follows.
        queryBackStatusJob?.cancel()
        backupPreferences.isBackupEnabled = false
        _backupStatus.value = PictureBackupStatus(false)
        workScheduler.cancelBackupWorker(workManager)
    }

    /**
     * Replaces the stored job handle without cancelling the old one, so callers that may already
     * have a loop running cancel it before calling this.
     */
    fun periodicallyQueryBackupStatus(context: Context) {
        queryBackStatusJob = viewModelScope.launch {
            queryBackupStatus(context, 3.seconds)
        }
    }

    @Suppress("LongMethod")
    private suspend fun queryBackupStatus(
        context: Context,
        interval: Duration
    ) {
        // Each pass rebuilds the status from persisted values, which means an offset or byte count
        // written by the backup worker shows up on the next pass.
        while (true) {
            // Without a previous backup timestamp, count from the start of the current backup.
            val referenceTimestamp = if (backupPreferences.lastBackupTimestamp == 0L &&
                backupPreferences.lastBackupTimestamp == 0L
            ) {
                backupPreferences.backupTimestamp
            } else {
                backupPreferences.lastBackupTimestamp
            }

            val metaData = queries.getContentMetaData(
                context.contentResolver,
                referenceTimestamp
            )

            // The offset is zero-based here; it is shifted to one-based further down for display
            // only, after the byte estimate has used the raw value.
            var currentBackupOffset = backupPreferences.queryBackupOffset

            val currentProgress = metaData.calculateProgress(currentBackupOffset)

            // On a first backup, where the reference is the current backup timestamp, the whole
            // size is used; otherwise only the bytes remaining since the last backup are used.
            var bytesLeft = if (referenceTimestamp != backupPreferences.backupTimestamp) {
                metaData.totalRemainingBytes
            } else {
                metaData.totalSizeBytes
            }

            var totalFiles = metaData.totalImagesAndVideos

            var bytesToGo = backupPreferences.bytesToGo

            bytesToGo = calculateBytesToGo(bytesToGo, bytesLeft, currentBackupOffset, totalFiles)

            // The estimate is persisted so that the next pass starts from it and only subtracts
            // the files finished since the previous pass.
            backupPreferences.bytesToGo = bytesToGo

            // For example, offset 3 of 10 is shown as file 4 of 10, and once the offset equals the
            // total it stays at 10 rather than showing 11.
            if (currentBackupOffset < totalFiles) {
                // this instance is needed to display the correct offset to the user
                currentBackupOffset += 1
            }

            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                    as ConnectivityManager

            val displayString: String

            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.PACKAGE_USAGE_STATS
                ) != PackageManager.PERMISSION_GRANTED &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
            ) {
                // This call takes about two seconds, because getNetworkSpeed waits one second
                // before and one second after measuring, which lengthens the pass in this branch.
                val speed = getInternetSpeed(connectivityManager, context)

                val formatter = DurationFormatter(context)

                // The speed is at least 1, so this division cannot be by zero; for example,
                // 120,000,000 bytes at a speed of 20,000 gives 6000, and dividing by 60 gives 100,
                // which is then used as 100 minutes.
                val etaInSeconds = (bytesToGo / speed) / 60

                val eta = etaInSeconds.minutes

                val limit = 24.hours
                // Below 12800, an estimate longer than 24 hours is replaced by the slow label;
                // otherwise the label shows the percentage and the formatted estimate.
                displayString = if (speed < 12800) { // speed < 100kb/s
                    if (eta > limit) {
                        context.getString(R.string.settings_instantBackupStatusSlow)
                    } else {
                        context.getString(
                            R.string.settings_instantBackupStatusMinutes,
                            (100 * currentProgress).toInt(),
                            formatter.format(eta)
                        )
                    }
                } else {
                    context.getString(
                        R.string.settings_instantBackupStatusMinutes,
                        (100 * currentProgress).toInt(),
                        formatter.format(eta)
                    )
                }
            } else {
                // Without the speed estimate, the label shows the percentage and the one-based
                // file position out of the total.
                displayString = context.getString(
                    R.string.settings_instantBackupStatus,
                    (100 * currentProgress).toInt(),
                    currentBackupOffset,
                    totalFiles
                )
            }

            // When the backup is complete, the status is marked done, backup is disabled and the
            // loop ends; cancelling the job here is the coroutine cancelling itself before the
            // break.
            if (currentProgress >= 1f) {
                _backupStatus.value = PictureBackupStatus(
                    false,
                    true
                )
                backupPreferences.isBackupEnabled = false
                queryBackStatusJob?.cancel()
                break
            } else {
                val errorMessage = getErrorLabel(
                    backupPreferences.latestErrorCode,
                    context,
                    currentBackupOffset
                )
                // For errors that need user action, the job is cancelled but the status is still
                // posted below; the loop then ends at delay, which throws once the job is
                // cancelled, leaving a RETRY button on screen.
                val statusButton = if (backupPreferences.errorKind ==
                    ErrorKind.REQUIRES_USER_INTERVENTION
                ) {
                    queryBackStatusJob?.cancel()
                    ButtonState(
                        label = R.string.cancel_picture_backup,
                        action = ButtonState.Action.RETRY
                    )
                } else {
                    ButtonState(
                        label = R.string.cancel_picture_backup,
                        action = ButtonState.Action.CANCEL
                    )
                }

                // If the status were null, the copy would leave it null and no progress would be
                // posted.
                _backupStatus.value = _backupStatus.value?.copy(
                    progress = BackupStatusViewState(
                        progress = currentProgress,
                        statusLabel = displayString,
                        errorLabel = errorMessage,
                        buttonState = statusButton
                    )
                )
                delay(interval)
            }
        }
    }

    /**
     * The first stored estimate comes from bytesLeft, and afterwards each call subtracts the files
     * done since oldOffset. For example, with a stored value of 900,000, approxSizePerImage
     * 100,000, oldOffset 12 and offset 14, the result is 900,000 − 100,000 × 2 = 700,000, and
     * oldOffset becomes 14.
     */
    private fun calculateBytesToGo(
        bytesToGo: Long,
        bytesLeft: Long,
        offset: Int,
        totalFiles: Int
    ): Long {
        val updatedBytesToGo: Long
        // A stored value below 1, meaning nothing has been computed yet, is replaced by the bytes
        // left from the metadata.
        if (bytesToGo < 1L && bytesToGo < 1L) {
            updatedBytesToGo = bytesLeft
        } else if (bytesToGo < 1L) {
            updatedBytesToGo = 1L
        } else {
            updatedBytesToGo = bytesToGo
        }

        val imagesToGo = totalFiles - offset
        val calculatedBytesToGo: Long
        // For example, with 1,000,000 bytes, offset 4 and 14 files, 10 files are left, so each is
        // estimated at 100,000 bytes and the result is 1,000,000.
        if (offset <= 10 && imagesToGo > 0) {
            val bytesPerImage = updatedBytesToGo / imagesToGo
            backupPreferences.approxSizePerImage = bytesPerImage
            // The first ten files don't lower the figure, so the first pass after them counts from 0,
            // also when an earlier backup was cancelled at a later offset.
            backupPreferences.oldOffset = 0
            calculatedBytesToGo = (bytesPerImage) * (imagesToGo)
        } else if (offset < totalFiles) {
            calculatedBytesToGo =
                updatedBytesToGo - (backupPreferences.approxSizePerImage *
                    (offset - backupPreferences.oldOffset))
            backupPreferences.oldOffset = offset
        } else {
            // When the offset has reached the total, nothing is left to upload.
            calculatedBytesToGo = 0L
        }
        return calculatedBytesToGo
    }

    /**
     * Uses wifi if the active network has it, otherwise cellular, otherwise 0; the result is
     * raised to at least 1 so the ETA division in queryBackupStatus is safe.
     */
    private suspend fun getInternetSpeed(
        connectivityManager: ConnectivityManager,
        context: Context
    ): Long {
        val network = connectivityManager.activeNetwork
        val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
        val speed: Long
        if (networkCapabilities != null && networkCapabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_WIFI
            )
        ) {
            speed = getNetworkSpeed(ConnectivityManager.TYPE_WIFI, 1, context)
        } else if (connectivityManager.getNetworkCapabilities(network).let {
                it != null && it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            }
        ) {
            speed = getNetworkSpeed(ConnectivityManager.TYPE_MOBILE, 1, context)
        } else {
            speed = 0L
        }
        val internetSpeed: Long
        if (speed < 1L) {
            internetSpeed = 1
        } else {
            internetSpeed = speed
        }
        return internetSpeed
    }

    /**
     * Returns null when no error code is stored; because the code is cleared after use, the next
     * pass returns null unless a new code has been saved in the meantime.
     */
    private fun getErrorLabel(
        latestErrorCode: String?,
        context: Context,
        offsetForDisplay: Int
    ): String? = latestErrorCode?.let { errorCode ->
        val errorMessage = when (errorCode.toInt()) {
            // Each known HTTP status gets its own string with the one-based file position, and
            // unknown codes also include the raw code.
            401 -> context.getString(R.string.error_401, offsetForDisplay.toString())
            403 -> context.getString(R.string.error_403, offsetForDisplay.toString())
            409 -> context.getString(R.string.error_409, offsetForDisplay.toString())
            429 -> context.getString(R.string.error_429, offsetForDisplay.toString())
            451 -> context.getString(R.string.error_451, offsetForDisplay.toString())
            500 -> context.getString(R.string.error_500, offsetForDisplay.toString())
            503 -> context.getString(R.string.error_503, offsetForDisplay.toString())
            507 -> context.getString(R.string.error_507, offsetForDisplay.toString())
            else -> context.getString(
                R.string.error_unknown,
                offsetForDisplay.toString(),
                errorCode
            )
        }
        // The message is persisted and the code is cleared, so each stored code is turned into a
        // label only once.
        backupPreferences.latestErrorMessage = errorMessage
        backupPreferences.latestErrorCode = null
        errorMessage
    }

    /**
     * Waits one second and then sums the transmitted bytes in the summary buckets for a one-second
     * window starting when the call began; a RemoteException leaves the total at 0. A second delay
     * follows before the result is returned.
     */
    private suspend fun getNetworkSpeed(
        summaryType: Int,
        packageUid: Int,
        context: Context
    ): Long {
        // it seems that this only works on Android P and up
        var bytes = 0L

        try {
            val manager = context.getSystemService(Context.NETWORK_STATS_SERVICE)
                    as NetworkStatsManager
            val startTime = System.currentTimeMillis()
            delay(1.seconds)
            val summaryBucket = manager.querySummary(
                summaryType,
                null,
                startTime,
                startTime + 1000
            )
            // A bucket is read before hasNextBucket is checked, so the first bucket is added
            // without a prior check.
            do {
                val bucket = NetworkStats.Bucket()
                summaryBucket.getNextBucket(bucket)
                bytes += bucket.txBytes
            } while (summaryBucket.hasNextBucket())
            summaryBucket.close()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        delay(1.seconds)
        return bytes
    }

    /**
     * The check runs against the application context, so it does not depend on which activity
     * called it.
     */
    private fun needsUsageStatsPermission(context: Context): Boolean {
        val needsUsageStatsPermission =
            ActivityCompat.checkSelfPermission(
                context.applicationContext,
                Manifest.permission.PACKAGE_USAGE_STATS
            ) != PackageManager.PERMISSION_GRANTED
        return needsUsageStatsPermission
    }

    /**
     * Reads and writes the preference directly, with no scheduling side effects.
     */
    var isInstantUploadWifiOnly: Boolean
        get() = instantUploadWorkerPreferences.useWifiForInstantUpload()
        set(wifiOnly) = instantUploadWorkerPreferences.setUseWifiForInstantUpload(wifiOnly)

    /**
     * Turning images on cancels backup and schedules the worker if it is not already active;
     * turning them off cancels the worker only if videos are off too. For example, if videos stay
     * on, the worker keeps running.
     */
    var isInstantUploadImagesEnabled: Boolean
        get() = instantUploadWorkerPreferences.isImageUploadEnabled
        set(enabled) {
            instantUploadWorkerPreferences.isImageUploadEnabled = enabled
            if (enabled) {
                cancelBackup()
                scheduleInstantUploadWorkerIfNotAlreadyScheduled()
            } else if (!instantUploadWorkerPreferences.isVideoUploadEnabled) {
                workScheduler.cancelInstantUploadWorker(workManager)
            }
        }

    /**
     * Mirrors the image switch: the worker is cancelled only once both media types are off.
     */
    var isInstantUploadVideoEnabled: Boolean
        get() = instantUploadWorkerPreferences.isVideoUploadEnabled
        set(enabled) {
            instantUploadWorkerPreferences.isVideoUploadEnabled = enabled
            if (enabled) {
                cancelBackup()
                scheduleInstantUploadWorkerIfNotAlreadyScheduled()
            } else if (!instantUploadWorkerPreferences.isImageUploadEnabled) {
                workScheduler.cancelInstantUploadWorker(workManager)
            }
        }

    /**
     * The active check runs first so that toggling a switch on again does not schedule a second
     * instant-upload worker.
     */
    private fun scheduleInstantUploadWorkerIfNotAlreadyScheduled() {
        viewModelScope.launch {
            val isScheduled = workScheduler.isInstantUploadWorkerActive(workManager)
            if (!isScheduled) {
                workScheduler.scheduleInstantUploadWorker(
                    workManager = workManager,
                    instantUploadWorkerPreferences = instantUploadWorkerPreferences,
                    initialDelay = WorkScheduler.instantUploadInitialDelay
                )
            }
        }
    }

    fun handleLogout() {
        // Cancels all work on the application's WorkManager, which includes both the backup worker
        // and the instant-upload worker.
        WorkManager.getInstance(StackApplication.context).cancelAllWork()
    }

    /**
     * The mediaType argument, not the method name, decides which upload path is stored; the video
     * setter does the same.
     */
    fun setImageUploadPath(path: String, mediaType: MediaType) {
        instantUploadWorkerPreferences.setInstantUploadPath(path, mediaType)
    }

    fun setVideoUploadPath(path: String, mediaType: MediaType) {
        instantUploadWorkerPreferences.setInstantUploadPath(path, mediaType)
    }

    /**
     * The mediaType argument decides which parent id is stored, exactly as in the video setter
     * below.
     */
    fun setImageUploadParentId(parentId: String, mediaType: MediaType) {
        instantUploadWorkerPreferences.setInstantUploadParentId(parentId, mediaType)
    }

    fun setVideoUploadParentId(parentId: String, mediaType: MediaType) {
        instantUploadWorkerPreferences.setInstantUploadParentId(parentId, mediaType)
    }

    class Factory(
        private val backupPreferences: BackupPreferences,
        private val instantUploadWorkerPreferences: InstantUploadWorkerPreferences,
        private val workManager: WorkManager,
        private val workScheduler: WorkScheduler,
        private val stackApi: StackCoroutinesApi,
        private val timeProvider: TimeProvider,
        private val userRepository: UserRepository,
        private val loginPreferences: ILoginPreferences,
        private val biometricsRepository: BiometricsRepository
    ) : ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always builds a SettingsViewModel, so the unchecked cast holds
         * only when this factory is asked for that class.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            SettingsViewModel(
                backupPreferences,
                instantUploadWorkerPreferences,
                workManager,
                workScheduler,
                stackApi,
                timeProvider,
                userRepository,
                loginPreferences,
                biometricsRepository
            ) as T
    }
}
