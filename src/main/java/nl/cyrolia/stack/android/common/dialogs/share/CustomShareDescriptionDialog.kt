/*
 * Shows a dialog for editing a share description of 1 to 140 characters and reports the result
 * through EventBus. newInstance stores the starting text in the arguments, and onCreate copies it
 * into customDescription. onCreateDialog builds the AlertDialog, prefills the field and adds a
 * watcher that enables Update only for valid text. onResume styles both buttons as link-coloured
 * text and runs the same check on the current text. Update posts CustomShareDescriptionEvent with
 * the text, and Cancel posts CancelCustomShareDescriptionEvent before dismissing.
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
import nl.cyrolia.stack.android.util.DrawableBuilders
import org.greenrobot.eventbus.EventBus

class CustomShareDescriptionDialog : DialogFragment() {

    /**
     * Starting text from the arguments. It stays null when none was passed, which leaves the field
     * empty.
     */
    private var customDescription: String? = null

    /**
     * Reads the arguments before super.onCreate, so customDescription is already set when
     * onCreateDialog runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val bundle: Bundle? = arguments
        if (bundle != null) {
            val string = bundle.getString(CUSTOM_DESCRIPTION_KEY)
            when (string != null) {
                true -> customDescription = string
                else -> {}
            }
        }
        super.onCreate(savedInstanceState)
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.share_description_dialog_title))
        val inflater = activity.layoutInflater
        val view = inflater.inflate(R.layout.dialog_share_describe, null)
        val shareDescriptionText = activity.getString(R.string.share_description_label)
        view.findViewById<TextView>(R.id.shareDescriptionBody).text = shareDescriptionText
        val editText = view.findViewById<AppCompatEditText>(R.id.shareDescriptionEditText)

        // The text is set before the watcher below is attached, so a prefilled value is validated
        // in onResume, once the buttons exist.
        if (customDescription != null) {
            editText.setText(customDescription)
        }

        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val validCustomLink = validateCustomDescription(s)
                enableSubmitButton(validCustomLink)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // LengthFilter truncates input beyond 140 characters, the same upper limit that the
        // validation checks.
        editText.filters = arrayOf(InputFilter.LengthFilter(MAX_LENGTH))

        builder.setView(view)
            .setNegativeButton(R.string.cancel) { _, _ ->
                EventBus.getDefault()
                    .post(CancelCustomShareDescriptionEvent())
                // dismissAllowingStateLoss lets the dialog close even if the fragment's state has
                // already been saved.
                dismissAllowingStateLoss()
            }
            .setPositiveButton(R.string.update) { _, _ ->
                dialog?.apply {
                    // Reads the field back through the dialog by id. If the field is not found, no
                    // event is posted.
                    findViewById<EditText>(R.id.shareDescriptionEditText)?.text?.toString()?.let {
                      EventBus.getDefault().post(CustomShareDescriptionEvent(it))
                    }
                }
            }
        return builder.create()
    }

    override fun onResume() {
        context?.let { context ->
            (dialog as? AlertDialog)?.apply {
                // Removes the button's background and state animator so that it shows as plain
                // text. Returns colours for the pressed or selected, disabled and normal states.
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
                // Example: a prefilled "Hello" has length 5, which is within 1..140, so Update
                // starts enabled. An empty field has length 0, so Update starts disabled.
                enableSubmitButton(
                    validateCustomDescription(findViewById<EditText>(R.id.shareDescriptionEditText)?.text)
                )
            }
        }
        super.onResume()
    }

    /**
     * Returns false while the dialog is not an AlertDialog. Otherwise it returns true only for
     * lengths 1 through 140.
     */
    private fun validateCustomDescription(it: Editable?) =
        (dialog as? AlertDialog)?.let { alertDialog ->
            it.toString().length in MIN_LENGTH..MAX_LENGTH
        } ?: false

    /**
     * Does nothing if the dialog or its positive button does not exist yet.
     */
    private fun enableSubmitButton(enabled: Boolean) {
        (dialog as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = enabled
    }

    companion object {
        private const val CUSTOM_DESCRIPTION_KEY = "keyCustomDescription"
        private const val MIN_LENGTH = 1
        private const val MAX_LENGTH = 140

        /**
         * Use this factory rather than the constructor. It puts the starting text in the arguments
         * Bundle, which is kept when the fragment is re-created.
         */
        fun newInstance(customDescription: String): CustomShareDescriptionDialog = CustomShareDescriptionDialog().apply {
            arguments = Bundle().also {
                it.putString(
                    CUSTOM_DESCRIPTION_KEY,
                    customDescription
                )
            }
        }
    }
}
