package nl.cyrolia.stack.android

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import nl.cyrolia.stack.android.util.preferences.PrivacyPreferences
import nl.cyrolia.stack.databinding.FragmentPrivacyOnboardDialogBinding

/**
 * Asks once whether analytics may be collected. Either button records the answer and marks the
 * privacy onboarding as done.
 */
class PrivacyOnboardDialogFragment : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentPrivacyOnboardDialogBinding.inflate(inflater, container, false)
        binding.privacyDialogConfirm.setOnClickListener { answer(true) }
        binding.privacyDialogCancel.setOnClickListener { answer(false) }
        return binding.root
    }

    private fun answer(analyticsEnabled: Boolean) {
        PrivacyPreferences.setAnalyticsEnabled(context, analyticsEnabled)
        PrivacyPreferences.setPrivacyOnboardDone(context, true)
        dismiss()
    }
}
