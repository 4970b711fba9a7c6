/*
 * Registers three notification channels with the system: uploads, backup and media sync. The
 * constants are the channel ids that code posting notifications must use. The method does nothing
 * below Android O, where channels do not exist, and from O onward it has to run before anything is
 * posted to these ids.
 */
package nl.cyrolia.stack.android.uploads.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import nl.cyrolia.stack.R

object ChannelManager {
    const val UPLOADS = "uploads"
    const val MEDIA = "mediaChannel"

    const val BACKUP_CHANNEL_ID = "backup"

    @JvmStatic
    fun createUploadsNotificationChannel(context: Context) {
        // The manager is fetched on every version but used only inside the O check, because
        // NotificationChannel exists only from API 26.
        val notificationManager = context
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Re-running with the same ids is harmless: the system updates names and descriptions, and
        // keeps importance and any settings the user changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // For operations of the uploads.
            val channel = NotificationChannel(
                (UPLOADS),
                context.getString(R.string.channel_uploads),
                NotificationManager.IMPORTANCE_LOW
            )
            channel.setDescription(context.getString(R.string.channel_uploads_description))
            // A single zero-length pattern, together with disabling vibration below, keeps the
            // uploads channel from vibrating.
            channel.setVibrationPattern(longArrayOf(0))
            channel.enableVibration(false)
            channel.enableLights(false)

            notificationManager.createNotificationChannel(channel)

            // For the backup.
            val backupChannel: NotificationChannel = NotificationChannel(
                (BACKUP_CHANNEL_ID),
                context.getString(R.string.channel_backup),
                NotificationManager.IMPORTANCE_HIGH
            )
            backupChannel.enableVibration(false)
            backupChannel.enableLights(false)
            backupChannel.setDescription(context.getString(R.string.channel_backup_description))

            notificationManager.createNotificationChannel(backupChannel)

            // For media sync.
            val mediaChannel: NotificationChannel = NotificationChannel(
                (MEDIA),
                context.getString(R.string.channel_media),
                NotificationManager.IMPORTANCE_LOW
            )
            mediaChannel.enableVibration(false)
            mediaChannel.enableLights(false)
            mediaChannel.setDescription(context.getString(R.string.channel_media))

            notificationManager.createNotificationChannel(mediaChannel)
        }
    }
}
