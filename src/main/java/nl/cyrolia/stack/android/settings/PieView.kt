/*
 * Draws a 90° wedge in the used-bytes colour, then covers its middle with a page-coloured disc so
 * that only an outer band stays visible.
 */
package nl.cyrolia.stack.android.settings

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.graphics.withRotation
import androidx.core.graphics.withTranslation

import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.common.extensions.toDip

class PieView constructor(context: Context, attrs: AttributeSet? = null) :
	View(context, attrs) {

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)

		var paint = Paint()
		paint.style = Paint.Style.FILL
		paint.isAntiAlias = true

		val centerX = width / 2.0f
		val centerY = height / 2.0f
		val inset = 16.0f.toDip(context)

		paint.color = ContextCompat.getColor(context, R.color.used_bytes_fill)
		canvas.withTranslation(0.0f, 0.0f) {
			// A 270° rotation moves arc angle 0 from 3 o'clock to 12 o'clock, so the sweep runs
			// clockwise to 3 o'clock.
			withRotation(270f, centerX, centerY) {
				drawArc(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), 0f, 90f, true, paint)
			}
		}

		paint.color = ContextCompat.getColor(context, R.color.page_bg)
		// With a width of 200 px and an inset of 32 px, the disc radius is 68 px, which leaves a
		// 32 px band.
		canvas.drawCircle(centerX, centerY, width / 2.0f - inset, paint)
	}
}
