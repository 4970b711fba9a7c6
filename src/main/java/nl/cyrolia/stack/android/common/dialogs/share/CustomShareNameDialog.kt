/*
 * Shows a dialog for choosing a custom share link name and reports it through EventBus.
 * newInstance puts the starting name in the arguments, and onCreate copies it into customLink.
 * onCreateDialog fills the description with the address from LoginPreferences.getStackWebadres and
 * prefills the field. It also adds a watcher that enables Update only for names of 5 to 32 allowed
 * characters. onResume styles both buttons as link-coloured text. Update posts
 * CustomShareNameEvent, and Cancel posts CancelCustomShareNameEvent before dismissing.
 */
package nl.cyrolia.stack.android.common.dialogs.share

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.common.extensions.getValueOrNull
import nl.cyrolia.stack.android.util.DrawableBuilders
import nl.cyrolia.stack.android.util.preferences.LoginPreferences
import org.greenrobot.eventbus.EventBus

class CustomShareNameDialog : DialogFragment() {

    /**
     * Starting name from the arguments; it stays null when none was passed.
     */
    private var customLink: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        val bundle: Bundle? = arguments
        if (bundle != null) {
            val string = bundle.getString(CUSTOM_LINK_KEY)
            when (string != null) {
                true -> customLink = string
                else -> {}
            }
        }
        super.onCreate(savedInstanceState)
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! throws if the fragment is not attached to an activity when the dialog is
        // created.
        val activity = activity!!
        val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
        builder.setTitle(R.string.share_custom_name_title)
        val inflater = activity.layoutInflater
        val view = inflater.inflate(R.layout.dialog_custom_name, null)
        val context = context
        if (context != null) {
            val descriptionText = context.getString(R.string.share_custom_name_description)
            LoginPreferences.getStackWebadres(context).getValueOrNull()?.replace("https://", "")?.let {
                view.findViewById<TextView>(R.id.shareCustomNameBody).text = String.format(descriptionText, it)
            }
        }
        val editText = view.findViewById<AppCompatEditText>(R.id.customName)

        if (customLink != null) {
            editText.setText(customLink)
        }

        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val validCustomLink = validateCustomLink(s)
                enableSubmitButton(validCustomLink)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // The filters apply the 32-character cap and pass allowedCharacters to RegexInputFilter.
        // The watcher then re-checks both rules on the whole text.
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(MAX_LENGTH), RegexInputFilter(allowedCharacters))

        builder.setView(view)
            .setNegativeButton(R.string.cancel) { _, _ ->
                EventBus.getDefault()
                    .post(CancelCustomShareNameEvent())
                // Tells listeners the edit was cancelled, then dismisses even if the fragment's
                // state was already saved.
                dismissAllowingStateLoss()
            }
            .setPositiveButton(R.string.update) { _, _ ->
                dialog?.apply {
                    // Posts the field's current text. Nothing is posted if the field is not found
                    // by id.
                    findViewById<EditText>(R.id.customName)?.text?.toString()?.let {
                      EventBus.getDefault().post(CustomShareNameEvent(it))
                    }
                }
            }
        return builder.create()
    }

    override fun onResume() {
        context?.let { context ->
            (dialog as? AlertDialog)?.apply {
                // Strips the background and state animator so that the button looks like a text
                // link. Returns colours for the pressed or selected, disabled and normal states.
                fun Button.prepare(): ColorStateList {
                    background = null
                    stateListAnimator = null
                    return DrawableBuilders.colorStateList {
                        pressed = ContextCompat.getColor(context, R.color.clickable_link_pressed)
                        selected = ContextCompat.getColor(context, R.color.clickable_link_pressed)
                        disabled = ContextCompat.getColor(context, R.color.disabled_text_color)
                        normal = ContextCompat.getColor(context, R.color.clickable_link_text)
                    }
                }

                getButton(AlertDialog.BUTTON_POSITIVE)
                    .apply {
                        setTextColor(prepare())
                    }
                getButton(AlertDialog.BUTTON_NEGATIVE)
                    .apply {
                        setTextColor(prepare())
                    }
            }
        }
        super.onResume()
    }

    /**
     * True only when the dialog is an AlertDialog, the length is 5 to 32 and every character is
     * allowed. Example: "my_link.1" (9 characters) passes. "ab-c" fails on its length of 4, and
     * "my link" fails because a space is not allowed.
     */
    private fun validateCustomLink(it: Editable?) =
        (dialog as? AlertDialog)?.let { alertDialog ->
            it.toString().length in MIN_LENGTH..MAX_LENGTH &&
                allowedCharacters.matches(it.toString())
        } ?: false

    private fun enableSubmitButton(enabled: Boolean) {
        (dialog as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = enabled
    }

    companion object {
        /**
         * Allows word characters, dot, comma, underscore and hyphen, 1 to 32 of them. matches()
         * requires the whole string to fit.
         */
        private val allowedCharacters = "[\\w.,_-]{1,$MAX_LENGTH}".toRegex()
        private const val CUSTOM_LINK_KEY = "keyCustomLink"
        private const val MIN_LENGTH = 5
        private const val MAX_LENGTH = 32

        /**
         * Stores the starting name in the arguments Bundle, which is kept when the fragment is
         * re-created.
         */
        fun newInstance(customLink: String): CustomShareNameDialog = CustomShareNameDialog().apply {
            arguments = Bundle().also {
                it.putString(
                    CUSTOM_LINK_KEY,
                    customLink
                )
            }
        }
    }
}
