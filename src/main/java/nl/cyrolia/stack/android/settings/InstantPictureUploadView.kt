/*
 * Builds a settings row for instant picture upload as a vertical LinearLayout that inflates its
 * layout and wires clicks through SuperAndroidQuery. Tapping the row flips the checkbox. Switching
 * it on may show a battery-optimization dialog, bumps the review counter, then either enables
 * upload or posts a permission request on the EventBus. Switching it off disables upload.
 * setSettingsViewModel must run before the view is composed or clicked, since the backup status,
 * instantUploadEnabled and permissionGranted all read the lateinit view model. permissionGranted,
 * permissionDenied and refresh are public so the owner can drive the row after permission results
 * or path changes.
 */
package nl.cyrolia.stack.android.settings

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.PowerManager
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.FragmentActivity
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.BatteryOptimizationDialogFragment
import nl.cyrolia.stack.android.instantupload.MediaType
import nl.cyrolia.stack.android.settings.backup.BackupStatusView
import nl.cyrolia.stack.android.settings.backup.StartInstantBackupView
import nl.cyrolia.stack.android.settings.viewmodel.ButtonState
import nl.cyrolia.stack.android.settings.viewmodel.PictureBackupStatus
import nl.cyrolia.stack.android.settings.viewmodel.SettingsViewModel
import nl.cyrolia.stack.android.ui.theme.StackTheme
import nl.cyrolia.stack.android.util.PermissionHelper
import nl.cyrolia.stack.android.util.SuperAndroidQuery
import nl.cyrolia.stack.android.util.anim.AnimUtil
import nl.cyrolia.stack.android.util.preferences.InstantUploadPreferences
import nl.cyrolia.stack.android.util.preferences.OnboardPreferences
import nl.cyrolia.stack.android.util.version.Version
import org.greenrobot.eventbus.EventBus

class InstantPictureUploadView: LinearLayout {
    private lateinit var saq: SuperAndroidQuery
    /**
     * Reading this before setSettingsViewModel has assigned it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var settingsViewModel: SettingsViewModel

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        orientation = VERTICAL
        saq = SuperAndroidQuery(inflate(context, R.layout.view_settings_instantpictureupload, this))
        saq.id(R.id.instantPictureUpload).clicked {
            val checkBox = saq.id(R.id.instantPictureUploadCheckBox).getCheckBox()
            // The checkbox is flipped first, so its new state picks the branch: now unchecked
            // means upload is turned off and the details collapse.
            checkBox.isChecked = !checkBox.isChecked
            if (checkBox.isChecked.not()) {
                permissionDenied()
                return@clicked
            }

            val packageName = context.packageName
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            // The dialog appears only when the app is not exempt from battery optimization and the
            // dialog has not been seen. The context must be a FragmentActivity or the cast fails.
            if (pm.isIgnoringBatteryOptimizations(packageName).not()
                    && InstantUploadPreferences.batteryOptimizationDialogSeen(this.context).not()) {
                val fragment = BatteryOptimizationDialogFragment()
                fragment.show((this.context as FragmentActivity).supportFragmentManager, "BatteryOptimizationDialog")
            }
            // The counter rises on every switch-on, before the permission outcome is known.
            OnboardPreferences.setReviewTaskCounter(context, OnboardPreferences.reviewTaskCounter(context) + 1)
            // Without read permission, upload is not enabled here. The checkbox stays checked
            // while the request event is handled elsewhere.
            if (PermissionHelper.hasReadExternalStoragePermission(this.context).not()) {
                askForExternalStoragePermissionIfNotGranted()
            } else {
                permissionGranted()
            }
        }
        saq.id(R.id.uploadPathLayout).clicked {
            EventBus.getDefault().post(SelectUploadEvent(SelectUploadEvent.Type.IMAGE))
        }
        // The label is only overwritten when a path is stored; otherwise the layout's own text
        // stays.
        if (InstantUploadPreferences.getImageUploadPath().isPresent()) {
            saq.id(R.id.uploadPath).text(InstantUploadPreferences.getInstantUploadPathWithoutPrefix(MediaType.IMAGE))
        }

        setBackupComposeViewStatus(context)
    }

    fun setSettingsViewModel(settingsViewModel: SettingsViewModel) {
        this.settingsViewModel = settingsViewModel
        saq.id(R.id.instantPictureUploadCheckBox).checked(this.instantUploadEnabled())
        saq.id(R.id.instantPictureUploadDetails).view.visibility = if (this.instantUploadEnabled()) View.VISIBLE else View.GONE
    }

    private fun setBackupComposeViewStatus(context: Context) {
        saq.id(R.id.backupComposeView).getView(ComposeView::class.java).setContent {
            // The view starts from an empty PictureBackupStatus until the LiveData emits, then
            // recomposes on each new value.
            val pictureBackupStatus by this.settingsViewModel.backupStatus.observeAsState(PictureBackupStatus())

            StackTheme {
                // A complete backup renders nothing. A backup that is not enabled offers a start
                // button. An enabled backup shows progress, with stop or retry receiving the
                // pressed button's action.
                if (pictureBackupStatus.complete) {
                    // No question about a backup if it has been complete
                    return@StackTheme
                }
                if (pictureBackupStatus.enabled.not()) {
                    StartInstantBackupView(
                            { this.settingsViewModel.startBackup(context) },
                            stringResource(id = R.string.backup_all_current_pictures))
                } else {
                    BackupStatusView(pictureBackupStatus.progress, { this.settingsViewModel.stopOrRetry(context, it) })
                }
            }
        }
    }

    /**
     * Do we need to show that the upload is on or not
     */
    private fun instantUploadEnabled(): Boolean {
        // Both the preference and the read permission must hold, so a revoked permission shows the
        // option as off even when the preference is on.
        return this.settingsViewModel.isInstantUploadImagesEnabled
                && (PermissionHelper.hasReadExternalStoragePermission(context))
    }

    fun permissionDenied() {
        // The checkbox is forced off as well, so calling this from a denied permission result also
        // resets a checkbox left checked by the click handler.
        this.saq.id(R.id.instantPictureUploadCheckBox).getCheckBox().isChecked = false
        InstantUploadPreferences.setImageUploadEnabled(context, false)
        AnimUtil.ExpandOrCollapse(this.saq.id(R.id.instantPictureUploadDetails).view, false)
    }

    fun permissionGranted() {
        this.settingsViewModel.isInstantUploadImagesEnabled = true
        AnimUtil.ExpandOrCollapse(this.saq.id(R.id.instantPictureUploadDetails).view, true)
    }

    fun refresh() {
        // Any running backup is cancelled before the path label is reread.
        this.settingsViewModel.stopOrRetry(context, ButtonState.Action.CANCEL)
        if (InstantUploadPreferences.getImageUploadPath().isPresent) {
            saq.id(R.id.uploadPath).text(InstantUploadPreferences.getInstantUploadPathWithoutPrefix(MediaType.IMAGE))
        }
    }

    private fun askForExternalStoragePermissionIfNotGranted() {
        // Android 13 and newer check READ_MEDIA_IMAGES; older versions check
        // READ_EXTERNAL_STORAGE. In both cases the event is posted only when the permission is not
        // yet granted.
        if (Version.isTiramisuOrNewer()) {
            if (this.context.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                (this.context as Activity).shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES)
                EventBus.getDefault().post(RequestPermissionEvent(RequestPermissionEvent.Which.PICTURE))
            }
        } else {
            if (this.context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                (this.context as Activity).shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                EventBus.getDefault().post(RequestPermissionEvent(RequestPermissionEvent.Which.PICTURE))
            }
        }
    }
}
