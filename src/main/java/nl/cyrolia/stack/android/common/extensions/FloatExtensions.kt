package nl.cyrolia.stack.android.common.extensions

import android.content.Context
import android.util.TypedValue

/**
 * Reads this value as density-independent pixels and returns it in screen pixels, e.g. 16f on a
 * screen of density 2 gives 32f.
 */
fun Float.toDip(context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics)
