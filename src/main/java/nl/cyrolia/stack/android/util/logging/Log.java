/*
 * Static front over android.util.Log that forwards each call only while
 * Constants.isLoggingEnabled() is true, reading that flag on every call rather than once. Debug
 * messages logged without a throwable get the current thread's name prefixed. A private helper can
 * also append lines to a file in the app's private storage.
 */
package nl.cyrolia.stack.android.util.logging;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

import nl.cyrolia.stack.Constants;

public class Log {

    /**
     * Name of the app-private file that appendToLogFile appends to.
     */
    public static final String DEBUG_LOG_FILE = "logfile.log";
    /**
     * Tag UrlLoggingInterceptor uses when it logs upload request URLs.
     */
    public static final String UPLOAD_LOG_TAG = "UploadLogTag";

    public static void e(String tag, String msg) {
        if (Constants.isLoggingEnabled())
            android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        if (Constants.isLoggingEnabled())
            android.util.Log.e(tag, msg, t);
    }

    public static void i(String tag, String msg) {
        if (Constants.isLoggingEnabled())
            android.util.Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable t) {
        if (Constants.isLoggingEnabled())
            android.util.Log.i(tag, msg, t);
    }

    public static void w(String tag, String msg) {
        if (Constants.isLoggingEnabled())
            android.util.Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        if (Constants.isLoggingEnabled())
            android.util.Log.w(tag, msg, t);
    }

    /**
     * Unlike the message-only overload, this one does not prefix the thread name.
     */
    public static void d(String tag, String msg, Throwable t) {
        if (Constants.isLoggingEnabled())
            android.util.Log.d(tag, msg, t);
    }

    public static void d(String tag, String msg) {
        if (Constants.isLoggingEnabled()) {
            // The prefix shows which thread logged, e.g. msg "loaded" on the main thread becomes
            // "main --> loaded".
            String logMessage = Thread.currentThread().getName() + " --> " + msg;
            android.util.Log.d(tag, logMessage);
        }
    }

    /**
     * Writes the same thread-prefixed message to logcat as the two-argument d.
     */
    public static void d(String tag, String msg, Context context) {
        if (Constants.isLoggingEnabled()) {
            String logMessage = Thread.currentThread().getName() + " --> " + msg;
            android.util.Log.d(tag, logMessage);
        }
    }

    /**
     * Appends one line "tag thread --> message" to DEBUG_LOG_FILE, opened with MODE_APPEND so
     * earlier lines stay; unlike the other methods it does not check isLoggingEnabled.
     */
    private static void appendToLogFile(Context context, String tag, String logMessage) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(DEBUG_LOG_FILE, Context.MODE_APPEND);
            // The thread name is added here, so callers pass the bare message; getBytes uses the
            // platform default charset.
            fos.write(String.format("%s %s \n", tag, Thread.currentThread().getName() + " --> " + logMessage).getBytes());
        } catch (Exception ex) {
            // Any failure while opening or writing is printed and swallowed, so this helper never
            // throws to its caller.
            ex.printStackTrace();
        } finally {
            // The stream is closed even after a failed write, and a failure to close is ignored.
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                }
        }
    }

    public static void v(String tag, String msg) {
        if (Constants.isLoggingEnabled())
            android.util.Log.v(tag, msg);
    }

}
