package nl.cyrolia.stack.android

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import nl.cyrolia.stack.android.util.preferences.BackupPreferences
import nl.cyrolia.stack.databinding.FragmentUsageAccessDialogBinding

/**
 * Asks the user to grant usage access, which the backup needs. Confirm opens the system usage
 * access settings. With the checkbox ticked the request is marked as seen and not shown again.
 */
class NetworkUsageAccessDialogFragment : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentUsageAccessDialogBinding.inflate(inflater, container, false)
        binding.usageAccessConfirmBtn.setOnClickListener {
            rememberChoice(binding.usageAccessAskAgainCheckbox.isChecked)
            startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
            dismiss()
        }
        binding.usageAccessCancelBtn.setOnClickListener {
            rememberChoice(binding.usageAccessAskAgainCheckbox.isChecked)
            dismiss()
        }
        return binding.root
    }

    private fun rememberChoice(doNotAskAgain: Boolean) {
        if (doNotAskAgain) {
            BackupPreferences.setUsageAccessRequestSeen(requireContext(), true)
        }
    }
}
