/*
 * Appends filtered, timestamped lines to a private file in the app's files directory, and starts
 * the file over once it passes a size cap. The exclude list starts with two fixed entries. The
 * init block adds the device token to it once, when the object is first used. appendToLogFile
 * checks the list on every call.
 */
package nl.cyrolia.stack.android.util.logging

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import nl.cyrolia.stack.android.util.preferences.LoginPreferences

object LogHelper {

    /**
     * 15 MiB, i.e. 15,728,640 bytes.
     */
    private const val MAX_LOGFILE_SIZE = 1024 * 1024 * 15
    private const val LOG_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS"
    private val excludeFilter: MutableList<String> = mutableListOf(
        "DeviceToken",
        "https://clients3.google.com/generate_204",
    )

    init {
        val deviceToken = LoginPreferences.getDeviceToken()
        if (deviceToken.isPresent)
            excludeFilter.add(deviceToken.get())
    }

    fun appendToLogFile(
        context: Context,
        tag: String,
        message: String,
    ) {
        try {
            val file = File(context.filesDir, "logfile.log")
            // The size check runs before filtering, so an oversized file is deleted even when the
            // current message is then dropped. Logging restarts from an empty file rather than
            // trimming old lines.
            if (file.length() > MAX_LOGFILE_SIZE) {
                context.deleteFile("logfile.log")
            }
            // Case-insensitive substring match: a message containing any excluded entry anywhere
            // is dropped whole.
            if (excludeFilter.any { message.contains(it, ignoreCase = true) }) return
            context.openFileOutput("logfile.log", Context.MODE_APPEND or Context.MODE_PRIVATE)
                .use { stream ->
                    val time: String = SimpleDateFormat(LOG_TIME_PATTERN).format(Date())
                    // Line layout: tag, time, then thread name, " --> " and the message, ending
                    // with a space and a newline.
                    val stringToWrite =
                        String.format(
                            "%s %s %s \n",
                            tag,
                            time,
                            Thread.currentThread().name + " --> " + message,
                        )
                    stream.write(stringToWrite.toByteArray())
                }
        } catch (e: Exception) {
            // Every failure is caught here, so a logging problem never throws into the caller.
            e.printStackTrace()
        }
    }
}
