/*
 * Draws a horizontal bar: the whole view in the background colour, then a fill rectangle from the
 * left edge whose width is filledPercentage times the view width.
 */
package nl.cyrolia.stack.android.settings

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.common.extensions.getColor

class BarView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL_AND_STROKE
        color = getColor(R.color.used_bytes_fill)
    }

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL_AND_STROKE
        color = getColor(R.color.used_bytes_background)
    }

    /**
     * Treated as a fraction, not a percent: 0.5 fills half the width. Setting it calls invalidate
     * so the bar redraws.
     */
    var filledPercentage = 0.0
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)
        // Drawn after the background so the fill paints over it.
        canvas.drawRect(0f, 0f, (width.toFloat() * filledPercentage).toFloat(), height.toFloat(), fillPaint)
    }
}
