/*
 * Shows a dialog asking the user to review the app, either opening its Play Store page or simply
 * closing. Each way out (confirm, cancel button, or cancelling with back or an outside touch)
 * stores the current Joda time as the review date through OnboardPreferences.
 */
package nl.cyrolia.stack.android

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment

import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.util.preferences.OnboardPreferences

import org.joda.time.DateTime

class ReviewReminderDialogFragment : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
         val root = inflater.inflate(R.layout.fragment_review_reminder_dialog, container, false)
        val confirm: Button = root.findViewById(R.id.reviewDialogConfirm)
        val cancel: Button = root.findViewById(R.id.reviewDialogCancel)
        // The intent is pinned to the Play Store package, so the listing opens in the store app
        // rather than a browser; the date is saved before dismiss() tears the dialog down.
        confirm.setOnClickListener{
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=nl.cyrolia.stack")
            intent.setPackage("com.android.vending")
            startActivity(intent)
            setNewReviewDate()
            dismiss()
        }
        cancel.setOnClickListener {
            setNewReviewDate()
            dismiss()
        }
        return root
    }

    /**
     * Runs only when the dialog is cancelled with back or an outside touch; the buttons call
     * dismiss(), which does not route through here, so the date is written once per close.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        setNewReviewDate()
    }

    /**
     * The date is stored as the ISO-8601 string of DateTime.toString().
     */
    private fun setNewReviewDate() {
        OnboardPreferences.setReviewTakenDate(context, DateTime.now().toString())
    }
}
