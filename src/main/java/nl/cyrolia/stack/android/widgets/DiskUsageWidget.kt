/*
 * A home-screen widget shows the user's disk usage as a percentage and a ring chart, or a login
 * prompt when no device token is stored. The UPDATE_WIDGET broadcast makes onReceive collect every
 * instance of this provider and pass them to onUpdate, which starts one render per widget. For a
 * logged-in user, each widget fetches the current user from the API, observes the result on the
 * main thread, and renders it through updateView and drawDiskUsagePieChart into a RemoteViews that
 * is then pushed to the manager. Each path sets its own click target: the start screen when logged
 * out, the main activity otherwise.
 */
package nl.cyrolia.stack.android.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import androidx.core.graphics.withSave
import kotlin.math.roundToInt
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.MainActivity
import nl.cyrolia.stack.android.backend.StackApiFactory
import nl.cyrolia.stack.android.backend.users.Me
import nl.cyrolia.stack.android.common.extensions.toDip
import nl.cyrolia.stack.android.common.guava.Optional
import nl.cyrolia.stack.android.login.StartActivity
import nl.cyrolia.stack.android.util.preferences.LoginPreferences
import nl.cyrolia.stack.android.util.sdk.PendingIntentHelper
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription
import timber.log.Timber

/**
 * Implementation of App Widget functionality.
 */
class DiskUsageWidget : AppWidgetProvider() {

    /**
     * Collects the API request subscriptions from updateAppWidget, so onUpdate can cancel them all
     * together.
     */
    private val compositeSubscription = CompositeSubscription()

    override fun onReceive(context: Context, intent: Intent) {
        // The superclass still routes the standard widget broadcasts, such as the system update,
        // to onUpdate, so this method handles only the custom action.
        super.onReceive(context, intent)
        if (intent.action == UPDATE_WIDGET) {
            val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
            // The custom broadcast carries no widget ids, so this asks for every id bound to this
            // provider; an empty array leaves onUpdate with nothing to render.
            val appWidgetIds: IntArray =
                appWidgetManager.getAppWidgetIds(ComponentName(context, DiskUsageWidget::class.java))

            onUpdate(context, appWidgetManager, appWidgetIds)
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        // Unsubscribes any request still pending on this provider instance, once for all the
        // widgets, so that the requests for the other widgets below keep running.
        compositeSubscription.clear()
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    /**
     * Update widget with the disk usage, or a login prompt when not logged in.
     */
    private fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
    ) {
        // Only whether a token is present matters; the token itself is not passed on.
        if (isLoggedIn().isPresent) {
            compositeSubscription.add(
                getMe(context, appWidgetManager, appWidgetId)
            )
        } else {
            renderNotLoggedIn(context, appWidgetManager, appWidgetId)
        }
    }

    private fun isLoggedIn(): Optional<String> {
        return LoginPreferences.getDeviceToken()
    }

    private fun renderNotLoggedIn(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
    ) {
        val views: RemoteViews = RemoteViews(context.packageName, R.layout.widget_disk_usage).apply {
            setViewVisibility(R.id.unauthenticatedView, View.VISIBLE)
            setViewVisibility(R.id.mainView, View.GONE)

            // setInt calls setBackgroundResource on the root layout by reflection, switching it to
            // the logged-out background.
            setInt(
                R.id.layout,
                "setBackgroundResource",
                R.drawable.widget_unauthenticated_background
            )
        }

        val unauthenticatedClickIntent = Intent(context, StartActivity::class.java)
        // The immutable flag stops the sender of this login intent from changing it.
        val unauthenticatedClickPendingIntent = PendingIntent.getActivity(
            context, 0, unauthenticatedClickIntent,
            PendingIntentHelper.immutableFlag
        )
        views.setOnClickPendingIntent(R.id.layout, unauthenticatedClickPendingIntent)

        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    private fun getMe(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
    ): Subscription {
        // Each call makes a new request; on failure the error is only logged and the widget keeps
        // whatever it showed before.
        return StackApiFactory.getInstance().stackApi.me
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                updateView(context, it, appWidgetManager, appWidgetId)
            }, {
                Timber.e(it, "Unable to load diskusage info")
            })
    }

    private fun updateView(
        context: Context,
        me: Me,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
    ) {
        // Only the second component is used, as a fraction that is scaled to a rounded percentage,
        // e.g. 0.456 becomes "46%".
        val (_, percentageUsed) = me.percentageUsed()
        val views: RemoteViews = RemoteViews(context.packageName, R.layout.widget_disk_usage).apply {
            setInt(R.id.layout, "setBackgroundResource", R.drawable.disk_usage_background)
            setViewVisibility(R.id.mainView, View.VISIBLE)
            setViewVisibility(R.id.unauthenticatedView, View.GONE)

            setTextViewText(R.id.percentage, "${(percentageUsed * 100).roundToInt()}%")
        }
        // views is not pushed here; drawDiskUsagePieChart adds the chart bitmap and the click
        // intent before it calls updateAppWidget.
        drawDiskUsagePieChart(context, views, me, appWidgetManager, appWidgetId)
    }

    private fun drawDiskUsagePieChart(
        context: Context,
        views: RemoteViews,
        me: Me,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
    ) {
        // The bitmap is sized from the provider's declared minResizeWidth and minHeight, not from
        // the widget's current size on screen.
        val width = appWidgetManager.getAppWidgetInfo(appWidgetId).minResizeWidth
        val height = appWidgetManager.getAppWidgetInfo(appWidgetId).minHeight

        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true

        // xc also serves as the radius of the outer circle and, less the stroke, of the inner one.
        val xc = width.toFloat() / 2
        val yc = height.toFloat() / 2

        // The ring's thickness, which is how much smaller the covering inner disc is than the
        // outer one.
        val strokeWidth = 8f.toDip(context)

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // First draw the circle for the arc
        paint.color = ContextCompat.getColor(context, R.color.usage_widget_circle_background)
        // A full background disc, drawn first, so the unused part of the ring shows this color.
        canvas.drawCircle(xc, yc, xc, paint)

        // Then draw the filled arc
        val arc = me.percentageUsed().percentageUsed.toFloat() * 360
        // The arc value above turns the fraction into degrees, e.g. 0.25 gives a 90° sweep.
        paint.color = ContextCompat.getColor(context, R.color.usage_widget_circle_filled)
        canvas.withSave {
            canvas.translate(0F, 0F)
            canvas.withSave {
                // Rotating 270° about the centre moves the start angle from 3 o'clock to 12
                // o'clock; useCenter true fills a wedge from the centre, and withSave undoes the
                // rotation afterwards.
                canvas.rotate(270f, xc, yc)
                canvas.drawArc(0F, 0F, width.toFloat(), height.toFloat(), 0F, arc, true, paint)
            }
        }

        // Finally draw a circle in the app background color to make an arc the same way this
        // graph is also used in the app
        paint.color = ContextCompat.getColor(context, R.color.disk_usage_widget_background)
        // Covering the centre leaves only a ring, e.g. an outer radius of 50 and a stroke of 8
        // leave a band from 42 to 50.
        canvas.drawCircle(xc, yc, xc - strokeWidth, paint)

        views.setImageViewBitmap(R.id.disUsagePie, bitmap)

        // Create an intent to open this app when the widget is pushed
        val appClickIntent = Intent(context, MainActivity::class.java)
        val appClickPendingIntent = PendingIntent.getActivity(
            context, 0, appClickIntent,
            PendingIntentHelper.immutableFlag
        )
        // In this state, tapping anywhere on the layout opens the main activity.
        views.setOnClickPendingIntent(R.id.layout, appClickPendingIntent)

        // Pushes the complete view set, which replaces what this widget showed before, including
        // any login prompt.
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    companion object {
        /**
         * WidgetUpdater sends this action; onReceive refreshes the widgets only for this action.
         */
        const val UPDATE_WIDGET = "stack.updateDiskUsageWidget"
    }
}
