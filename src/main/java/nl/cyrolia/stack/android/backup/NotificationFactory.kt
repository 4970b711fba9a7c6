/*
 * Builds and posts the app's notifications. Three public methods post backup and upload status
 * notices, and all of them pass through showNotification and then createNotification on the
 * "backup" channel. createMediaPlayerNotification uses the same builder on "mediaChannel" and does
 * not post the result. It returns it with a play or pause action from createPlayOrPauseAction, and
 * with an optional progress bar. The class holds no state, so every call builds its intents afresh
 * from the given Context.
 */
package nl.cyrolia.stack.android.backup

import android.app.Notification
import android.app.PendingIntent
import android.app.PendingIntent.FLAG_CANCEL_CURRENT
import android.app.PendingIntent.FLAG_MUTABLE
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.MainActivity
import nl.cyrolia.stack.android.nodes.Type
import nl.cyrolia.stack.android.stackmediaplayer.NotificationAction
import nl.cyrolia.stack.android.stackmediaplayer.Progress
import nl.cyrolia.stack.android.stackmediaplayer.StackMediaPlayerService
import nl.cyrolia.stack.android.util.sdk.PendingIntentHelper

class NotificationFactory {

    /**
     * This method, the backup-failed method and the backup-completed method all use notification
     * ID 1000 and request code 0, so each one replaces the notice another has shown. Tapping any
     * of them opens the settings screen.
     */
    fun showUploadFailedNotification(context: Context) {
        val title = context.getString(R.string.notification_upload_failed_title)

        showNotification(
            context,
            title,
            context.getString(R.string.notification_upload_failed_description),
            PendingIntent.getActivity(
                context,
                0,
                MainActivity.createStartIntent(context, Type.SETTINGS),
                FLAG_CANCEL_CURRENT or PendingIntentHelper.immutableFlag
            ),
            1000
        )
    }

    fun showBackupFailedNotification(context: Context) {
        val title = context.getString(R.string.notification_backup_failed_title)

        showNotification(
            context,
            title,
            context.getString(R.string.notification_backup_failed_description),
            PendingIntent.getActivity(
                context,
                0,
                MainActivity.createStartIntent(context, Type.SETTINGS),
                FLAG_CANCEL_CURRENT or PendingIntentHelper.immutableFlag
            ),
            1000
        )
    }

    fun showBackupCompletedNotification(context: Context) {
        val title = context.getString(R.string.notification_backup_completed_title)

        showNotification(
            context,
            title,
            context.getString(R.string.notification_backup_completed_description),
            PendingIntent.getActivity(
                context,
                0,
                MainActivity.createStartIntent(context, Type.SETTINGS),
                FLAG_CANCEL_CURRENT or PendingIntentHelper.immutableFlag
            ),
            1000
        )
    }

    /**
     * Returns a notification without posting it. Playing state picks the action, so a playing file
     * gets a Pause button.
     */
    fun createMediaPlayerNotification(
        context: Context, fileName: String, isFileBeingPlayed: Boolean, progress: Progress? = null
    ): Notification {
        // The action is built before the builder so its icon, text and intent can be added in one
        // chain.
        val actionSpec = createPlayOrPauseAction(isFileBeingPlayed, context)
        // Auto-cancel is false and the vibration pattern is empty, so the notice stays after a tap
        // and carries no vibration pattern.
        val notificationBuilder =
            createNotification(
                context,
                fileName,
                null,
                PendingIntent.getActivity(
                    context,
                    0,
                    MainActivity.createStartIntent(context, Type.NODES),
                    FLAG_UPDATE_CURRENT or FLAG_MUTABLE
                ),
                "mediaChannel",
                false
            )
                .setVibrate(longArrayOf())
                .addAction(
                    actionSpec.icon,
                    context.getString(actionSpec.text),
                    actionSpec.pendingIntent
                )

        // A null progress leaves out the bar. Otherwise the bar is determinate, for example max
        // 180000 with position 60000 shows one third.
        if (progress != null) {
            notificationBuilder.setProgress(
                progress.maxDuration, progress.position, false
            )
        }

        return notificationBuilder.build()
    }

    /**
     * Sends the chosen action code as an extra to StackMediaPlayerService.
     */
    private fun createPlayOrPauseAction(isPlaying: Boolean, context: Context): NotificationActionSpec {
        val notificationAction = if (isPlaying) NotificationAction.PAUSE else NotificationAction.PLAY

        val playOrPauseActionIntent = Intent(context, StackMediaPlayerService::class.java).apply {
            putExtra(NotificationAction.KEY, notificationAction.code)
        }

        // Request code 200 is fixed, and FLAG_UPDATE_CURRENT replaces the extras of a matching
        // existing PendingIntent, so the button carries the latest PLAY or PAUSE code.
        val playOrPauseActionPendingIntent = PendingIntent.getService(
            context, 200, playOrPauseActionIntent, FLAG_UPDATE_CURRENT or FLAG_MUTABLE
        )
        val playOrPauseActionIcon =
            if (isPlaying) R.drawable.ic_pause_black else R.drawable.ic_play_black
        val playOrPauseActionTitle =
            if (isPlaying)  R.string.media_pause else R.string.media_play

        return NotificationActionSpec(
            playOrPauseActionPendingIntent, playOrPauseActionIcon, playOrPauseActionTitle
        )
    }

    /**
     * Always posts on the "backup" channel with auto-cancel on, so a tap dismisses the notice.
     */
    private fun showNotification(
        context: Context,
        title: String,
        description: String?,
        pendingIntent: PendingIntent,
        notificationId: Int
    ) {
        // Posting with an ID that is already showing updates that notification in place.
        NotificationManagerCompat.from(context)
            .notify(
                notificationId,
                createNotification(
                    context,
                    title,
                    description,
                    pendingIntent,
                    "backup",
                    true
                ).build()
            )
    }

    /**
     * Returns the builder unbuilt, so callers can add vibration, actions or progress before
     * calling build.
     */
    private fun createNotification(
        context: Context,
        title: String,
        description: String?,
        pendingIntent: PendingIntent,
        channelId: String,
        autoCancel: Boolean
    ): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(title)
            .setContentIntent(pendingIntent)
            .setAutoCancel(autoCancel)
            .apply {
                // A null description skips setContentText entirely.
                description?.let {
                    setContentText(it)
                }
            }
    }

}
