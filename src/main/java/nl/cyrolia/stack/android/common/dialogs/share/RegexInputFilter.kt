package nl.cyrolia.stack.android.common.dialogs.share

import android.text.InputFilter
import android.text.Spanned

/**
 * Rejects an edit whose resulting text does not match [regex]; an edit that empties the field is
 * let through.
 */
class RegexInputFilter(private val regex: Regex) : InputFilter {

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val result = StringBuilder(dest)
            .replace(dstart, dend, source.subSequence(start, end).toString())
            .toString()
        return if (result.isEmpty() || regex.matches(result)) null else ""
    }
}
