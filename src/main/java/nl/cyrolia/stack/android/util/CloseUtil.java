package nl.cyrolia.stack.android.util;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;
import java.nio.channels.Channel;

import timber.log.Timber;

/**
 * Quiet closing for finally blocks: null is ignored and a failure to close is only logged.
 */
public final class CloseUtil {

    private CloseUtil() {
        // Empty constructor to prevent this object from being instantiated
    }

    public static void closeClosable(final Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    public static void closeCursor(final Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void closeChannel(final Channel channel) {
        closeClosable(channel);
    }
}
