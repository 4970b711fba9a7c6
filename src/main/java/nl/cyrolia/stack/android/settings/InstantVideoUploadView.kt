/*
 * Settings row that turns instant video upload on or off, using a SettingsViewModel flag together
 * with the media or storage read permission. Tapping the row flips the checkbox. Turning it on
 * either enables upload at once or posts a RequestPermissionEvent on EventBus and waits for
 * permissionGranted or permissionDenied to be called. setSettingsViewModel must run before any tap
 * or either of those calls, because they read the lateinit view model. The stored path is shown on
 * creation and on refresh, and tapping the path row posts a SelectUploadEvent for VIDEO.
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

import androidx.fragment.app.FragmentActivity

import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.BatteryOptimizationDialogFragment
import nl.cyrolia.stack.android.instantupload.MediaType
import nl.cyrolia.stack.android.settings.viewmodel.SettingsViewModel
import nl.cyrolia.stack.android.util.PermissionHelper
import nl.cyrolia.stack.android.util.SuperAndroidQuery
import nl.cyrolia.stack.android.util.anim.AnimUtil
import nl.cyrolia.stack.android.util.preferences.InstantUploadPreferences
import nl.cyrolia.stack.android.util.preferences.OnboardPreferences
import nl.cyrolia.stack.android.util.version.Version

import org.greenrobot.eventbus.EventBus

class InstantVideoUploadView : LinearLayout {

	/**
	 * Bound to the inflated layout in init, which both constructors call, so later lookups can use
	 * it non-null.
	 */
	private var saq: SuperAndroidQuery? = null
	private lateinit var settingsViewModel: SettingsViewModel

	constructor(context: Context) : super(context) {
		init(context)
	}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		init(context)
	}

	private fun init(context: Context) {
		orientation = VERTICAL
		val view = inflate(context, R.layout.view_settings_instantvideoupload, this)
		saq = SuperAndroidQuery(view)
		saq!!.id(R.id.instantVideoUpload).clicked {
			val checkBox = saq!!.id(R.id.instantVideoUploadCheckBox).checkBox
			// The box is flipped before the branch, so the branch acts on the new state: a tap on
			// an unchecked box runs the enable path, and a tap on a checked box runs
			// permissionDenied.
			checkBox.isChecked = !checkBox.isChecked

			if (checkBox.isChecked) {
				val packageName = context.packageName
				val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
				// The dialog is shown only while the app is still battery-optimized and the dialog
				// has not been marked seen; the cast requires a FragmentActivity context.
				if (!pm.isIgnoringBatteryOptimizations(packageName) &&
					!InstantUploadPreferences.batteryOptimizationDialogSeen(this.context)) {
					BatteryOptimizationDialogFragment()
						.show((this.context as FragmentActivity).supportFragmentManager, "BatteryOptimizationDialog")
				}

				// Each switch to on adds one to the review task counter, whether or not permission
				// is held.
				OnboardPreferences.setReviewTaskCounter(context, OnboardPreferences.reviewTaskCounter(context) + 1)

				if (PermissionHelper.hasReadExternalStoragePermission(this.context)) {
					permissionGranted()
				} else {
					// Until permissionGranted or permissionDenied is called, the box stays ticked
					// but the view model flag is left unchanged.
					askForExternalStoragePermissionIfNotGranted()
				}

			} else {
				permissionDenied()
			}
		}

		saq!!.id(R.id.uploadPathLayout).clicked { EventBus.getDefault().post(SelectUploadEvent(SelectUploadEvent.Type.VIDEO)) }

		if (InstantUploadPreferences.getVideoUploadPath().isPresent) {
			saq!!.id(R.id.uploadPath).text(InstantUploadPreferences.getInstantUploadPathWithoutPrefix(MediaType.VIDEO))
		}
	}

	fun setSettingsViewModel(settingsViewModel: SettingsViewModel) {
		this.settingsViewModel = settingsViewModel
		saq!!.id(R.id.instantVideoUploadCheckBox).checked(instantUploadEnabled())
		saq!!.id(R.id.instantVideoUploadDetails).view.visibility = if (instantUploadEnabled()) View.VISIBLE else View.GONE
	}

	/**
	 * A stored true flag with a revoked permission counts as off, so the box is unticked and the
	 * details are hidden.
	 */
	private fun instantUploadEnabled(): Boolean =
		settingsViewModel.isInstantUploadVideoEnabled && PermissionHelper.hasReadExternalStoragePermission(context)

	fun permissionDenied() {
		saq!!.id(R.id.instantVideoUploadCheckBox).checkBox.isChecked = false
		settingsViewModel.isInstantUploadVideoEnabled = false
		AnimUtil.ExpandOrCollapse(saq!!.id(R.id.instantVideoUploadDetails).view, false)
	}

	fun permissionGranted() {
		settingsViewModel.isInstantUploadVideoEnabled = true
		AnimUtil.ExpandOrCollapse(saq!!.id(R.id.instantVideoUploadDetails).view, true)
	}

	fun refresh() {
		if (InstantUploadPreferences.getVideoUploadPath().isPresent) {
			saq!!.id(R.id.uploadPath).text(InstantUploadPreferences.getInstantUploadPathWithoutPrefix(MediaType.VIDEO))
		}
	}

	private fun askForExternalStoragePermissionIfNotGranted() {
		// Android 13 and newer check READ_MEDIA_VIDEO, and older releases check
		// READ_EXTERNAL_STORAGE; either way the request itself is left to the EventBus subscriber.
		if (Version.isTiramisuOrNewer()) {
			if (context.checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
				(context as Activity).shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_VIDEO)
				EventBus.getDefault().post(RequestPermissionEvent(RequestPermissionEvent.Which.VIDEO))
			}
		} else {
			if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				(context as Activity).shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
				EventBus.getDefault().post(RequestPermissionEvent(RequestPermissionEvent.Which.VIDEO))
			}
		}
	}
}
