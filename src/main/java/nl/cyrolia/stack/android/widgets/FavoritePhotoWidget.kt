/*
 * Drives a home-screen widget that shows a randomly picked favorite photo of the logged-in user
 * and swaps it every 30 seconds, or a sign-in prompt when no device token is stored. A system
 * update or the custom UPDATE_WIDGET broadcast reaches onUpdate, which starts one coroutine loop
 * calling updateAppWidget repeatedly. Each pass loads the favorite list from the preferences
 * cache, or from the network when the cache is empty, then downloads one preview with Glide and
 * pushes rounded-bitmap RemoteViews. The loop's Job lives in the companion object, so all provider
 * instances and widget ids share it, and logout or deletion cancels it.
 */
package nl.cyrolia.stack.android.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.RemoteViews

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import hirondelle.date4j.DateTime

import java.util.TimeZone

import kotlin.random.Random
import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.MainActivity
import nl.cyrolia.stack.android.backend.NodeUrlHelper
import nl.cyrolia.stack.android.backend.StackApiFactory
import nl.cyrolia.stack.android.backend.nodes.GetNodesRequest
import nl.cyrolia.stack.android.backend.nodes.Node
import nl.cyrolia.stack.android.common.DurationInMillis
import nl.cyrolia.stack.android.common.extensions.toBitmap
import nl.cyrolia.stack.android.common.extensions.toDip
import nl.cyrolia.stack.android.login.StartActivity
import nl.cyrolia.stack.android.util.preferences.LoginPreferences
import nl.cyrolia.stack.android.util.preferences.PreferencesCache
import nl.cyrolia.stack.android.util.sdk.PendingIntentHelper

import rx.Observable
import rx.subscriptions.CompositeSubscription

import timber.log.Timber

class FavoritePhotoWidget : AppWidgetProvider() {

    private val compositeSubscription = CompositeSubscription()

    override fun onReceive(context: Context, intent: Intent) {
        Timber.d("FavoritePhotoWidget.onReceive")
        super.onReceive(context, intent)

        // Only the custom action is handled here: it looks up every id of this provider and runs
        // onUpdate as if the system had requested it, while other actions go to super.
        if (intent.action == UPDATE_WIDGET) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, FavoritePhotoWidget::class.java))
            onUpdate(context, appWidgetManager, appWidgetIds)
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        Timber.d("FavoritePhotoWidget.onUpdate")

        for (appWidgetId in appWidgetIds) {
            if (isLoggedIn()) {
                // Because job is companion-level, a loop that is still running blocks starting
                // another, even for a different id in this same call; the running loop keeps
                // serving the id it was started with.
                if (job?.isActive != true) {
                    // GlobalScope lets the loop outlive this short-lived receiver instance, so it
                    // ends only through cancel.
                    job = GlobalScope.launch {
                        scheduleImageCycle(context, appWidgetManager, appWidgetId, this)
                    }
                }
            } else {
                // cancel job when user doesn't have a device token (for example when user has logged out)
                job?.cancel()
                updateAppWidget(context, appWidgetManager, appWidgetId)
            }
        }
    }

    /**
     * The do-while renders once before the first wait, so the widget fills immediately. delay is
     * cancellable, so job.cancel ends the loop at the wait, and the isActive check stops it after
     * any pass that finishes while cancelled.
     */
    private suspend fun scheduleImageCycle(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, scope: CoroutineScope) {
        do {
            Timber.d("FavoritePhotoWidget.scheduleImageCycle")
            updateAppWidget(context, appWidgetManager, appWidgetId)
            delay(updateInterval)
        } while (scope.isActive)
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        context?.let {
            // Dropping the cached favorite list makes the next widget fetch a fresh one from the
            // network.
            PreferencesCache.removeFavoriteImages(it)
        }
        job?.cancel()
        super.onDeleted(context, appWidgetIds)
    }

    private fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        Timber.d("FavoritePhotoWidget.updateAppWidget")

        compositeSubscription.clear()

        if (isLoggedIn()) {
            val favoriteImages = getFavoriteImagesFromCacheOrNetwork(context)
            // A null list is skipped, and errors are only logged, so the widget keeps whatever it
            // last showed.
            favoriteImages.subscribe(
                { images ->
                    images?.let {
                        updateView(context, it, appWidgetManager, appWidgetId)
                    }
                },
                { error: Throwable? ->
                    Timber.e(error, "Unable to load diskusage info")
                }
            )
        } else {
            renderNotLoggedIn(context, appWidgetManager, appWidgetId)
        }
    }

    private fun isLoggedIn(): Boolean {
        // Being logged in means only that a device token is stored, and the same check gates
        // onUpdate and the image download.
        return LoginPreferences.getDeviceToken().isPresent
    }

    private fun renderNotLoggedIn(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        Timber.d("FavoritePhotoWidget.renderNotLoggedIn")

        val views = RemoteViews(context.packageName, R.layout.widget_favorite_image)
        views.setViewVisibility(R.id.mainView, View.GONE)
        views.setViewVisibility(R.id.unauthenticatedView, View.VISIBLE)
        views.setInt(R.id.layout, "setBackgroundResource", R.drawable.widget_unauthenticated_background)

        // With no request code to tell them apart (0), tapping anywhere on the signed-out widget
        // opens StartActivity.
        views.setOnClickPendingIntent(
            R.id.layout,
            PendingIntent.getActivity(
                context,
                0,
                Intent(context, StartActivity::class.java),
                PendingIntentHelper.immutableFlag
            )
        )

        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    private fun getFavoriteImagesFromCacheOrNetwork(context: Context): Observable<FavoriteImages?> {
        Timber.d("FavoritePhotoWidget.getAndDisplayFavoriteImages")

        // The current epoch milliseconds are passed to the cache lookup and the network request,
        // and they are stored as the fetch time of a new list.
        val now = DateTime.now(TimeZone.getDefault()).getMilliseconds(TimeZone.getDefault())
        // Each network result is saved with a lifetime of four hours, that is 4 × ONE_HOUR.
        val cacheForMs = DurationInMillis.ONE_HOUR * 4

        // A cache miss gives null, and the filter turns it into an empty stream, so switchIfEmpty
        // falls through to the network.
        val fromCache = Observable.just(PreferencesCache.getFavoriteImages(context, now))
            .filter { it != null }
        // The network path keeps only node ids and writes the new list to the cache before
        // emitting it.
        val fromNetwork = GetNodesRequest(StackApiFactory.getInstance().stackApi, context)
            .getFavoriteImages(now)
            .doOnNext { Timber.d("FavoritePhotoWidget.getFromNetwork") }
            .map { nodes ->
                FavoriteImages(nodes.nodes.map { FavoriteImage(it.id) }, now, cacheForMs)
            }
            .doOnNext { PreferencesCache.cacheFavoriteImages(context, it) }

        // The network observable is subscribed only when the cache emitted nothing.
        return fromCache.switchIfEmpty(fromNetwork)
    }

    private fun updateView(context: Context, favoriteImages: FavoriteImages, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        Timber.d("FavoritePhotoWidget.updateView")

        val views = RemoteViews(context.packageName, R.layout.widget_favorite_image)
        views.setInt(R.id.layout, "setBackgroundResource", R.drawable.widget_background_transparent)

        views.setViewVisibility(R.id.mainView, View.VISIBLE)
        views.setViewVisibility(R.id.unauthenticatedView, View.GONE)

        // Sorting fixes the order, and nextInt(size) picks an index from 0 to size − 1; with five
        // images, it is 0 to 4.
        val images = favoriteImages.images.sortedBy { image -> image.nodeId }

        if (images.isNotEmpty()) {
            val pseudoRandomImage = images[Random.nextInt(images.size)]
            val thumbnailUrl = NodeUrlHelper.getPhotoPreviewUrl(
                context,
                Node().apply {
                    id = pseudoRandomImage.nodeId
                }
            )

            // The download sends the token as the X-AppToken header, so without a token no image
            // load starts.
            if (LoginPreferences.getDeviceToken().isPresent) {
                val glideUrl = GlideUrl(
                    thumbnailUrl.toString(),
                    LazyHeaders.Builder()
                        .addHeader("X-AppToken", LoginPreferences.getDeviceToken().get())
                        .build()
                )
                // Loading is asynchronous, and the callback pushes this same views object,
                // including the click intent set below. With an empty list or no token, this
                // method pushes nothing.
                Glide.with(context)
                    .asBitmap()
                    .load(glideUrl)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                            val roundedDrawable: RoundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources, bitmap)
                            // The 16 is run through toDip before it becomes the corner radius, so
                            // the rounding scales with screen density.
                            roundedDrawable.cornerRadius = 16f.toDip(context)

                            views.setViewVisibility(R.id.favoriteImage, View.VISIBLE)
                            views.setImageViewBitmap(R.id.favoriteImage, roundedDrawable.toBitmap())
                            appWidgetManager.updateAppWidget(appWidgetId, views)
                        }
                    })
            }
        }

        views.setOnClickPendingIntent(
            R.id.layout,
            PendingIntent.getActivity(
                context,
                0,
                Intent(context, MainActivity::class.java),
                PendingIntentHelper.immutableFlag
            )
        )
    }

    companion object {
        /**
         * Broadcasting this action to the provider makes it refresh every one of its widgets.
         */
        const val UPDATE_WIDGET = "stack.updateFavoritedPhotoWidget"

        private const val WIDGET_ID_KEY = "photoWidgetId"

        /**
         * One job is shared process-wide, and it is started in onUpdate and cancelled on logout or
         * deletion.
         */
        private var job: Job? = null

        /**
         * This is the wait between image changes in the update loop.
         */
        private val updateInterval = 30000.milliseconds
    }
}
