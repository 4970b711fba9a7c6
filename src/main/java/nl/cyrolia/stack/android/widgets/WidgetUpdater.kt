/*
 * Triggers widget refreshes by sending broadcasts addressed to one provider class each, with an
 * action that provider handles; updateAllWidgets does this for the disk usage and favourite photo
 * widgets.
 */
package nl.cyrolia.stack.android.widgets

import android.content.Context
import android.content.Intent

object WidgetUpdater {
    fun updateWidget(context: Context, broadcastAction: String, WidgetClass: Class<*>) {
        // Naming the class makes the intent explicit, so only that provider receives it.
        val intent = Intent(context, WidgetClass)
        intent.action = broadcastAction

        context.sendBroadcast(intent)
    }

    fun updateAllWidgets(context: Context) {
        updateWidget(context, DiskUsageWidget.UPDATE_WIDGET, DiskUsageWidget::class.java)
        updateWidget(context, "stack.updateFavoritedPhotoWidget", FavoritePhotoWidget::class.java)
    }
}
