/*
 * Settings row with a title and a label taken from XML attributes, beside a checkbox that a tap
 * anywhere on the row toggles.
 */
package nl.cyrolia.stack.android.settings

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.common.extensions.getDrawable
import nl.cyrolia.stack.android.common.extensions.inflate

class LabelCheckBoxView constructor(context: Context, attrs: AttributeSet? = null) :
	RelativeLayout(context, attrs) {

	/**
	 * The setter only writes the checkbox and never calls onCheckChangeListener; row taps change
	 * the checkbox without updating this field.
	 */
	var checked: Boolean = false
		set(value) {
			field = value
			findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked = field
		}
	var onCheckChangeListener: (checked: Boolean) -> Unit = {}

	init {
		inflate(R.layout.view_label_checkbox)
		val ta = context.obtainStyledAttributes(attrs, R.styleable.LabelCheckBoxView)
		findViewById<TextView>(R.id.title).text = ta.getString(R.styleable.LabelCheckBoxView_title)
		findViewById<TextView>(R.id.label).text = ta.getString(R.styleable.LabelCheckBoxView_label)
		// The TypedArray is released once both strings are read; an attribute left unset gives
		// null text.
		ta.recycle()

		setOnClickListener {
			findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked = !findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked
			// The listener receives the state after the flip, so tapping an unchecked box passes
			// true.
			onCheckChangeListener.invoke(findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked)
		}

		background = getDrawable(R.drawable.default_list_item_background)
	}
}
