// Stand-in for the host's download service behind android.app.DownloadManager: a Robolectric shadow, installed
// through src/test/resources/robolectric.properties. Robolectric's own shadow records requests but transfers
// nothing; this one fetches each request's URI with the request's headers into its destination on a thread of its
// own, and reports status, reason (the HTTP status of a failed answer) and byte counts in the rows query() returns.
// As the system's download provider does, each download claims a file of its own: where the requested name is
// taken, by an earlier file or another download, it gets the first free "name-N.ext" beside it.
package stackhost;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

@Implements(DownloadManager.class)
public class HostDownloadManager {

    /** The downloads of the whole device, as the system's download provider keeps them. */
    private static final Map<Long, Download> downloads = new ConcurrentHashMap<>();
    private static final AtomicLong lastId = new AtomicLong();

    @Resetter
    public static void reset() {
        for (Download download : downloads.values()) {
            download.cancelled = true;
        }
        downloads.clear();
    }

    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
        Download download = new Download(lastId.incrementAndGet(), shadow.getUri(), claim(shadow.getDestination()),
            shadow.getRequestHeaders());
        downloads.put(download.id, download);
        Thread thread = new Thread(download::run, "download-" + download.id);
        thread.setDaemon(true);
        thread.start();
        return download.id;
    }

    /** The first free file at or beside the requested destination, created so that no other download takes it. */
    private static synchronized Uri claim(Uri requested) {
        File file = new File(requested.getPath());
        file.getParentFile().mkdirs();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        try {
            for (int sequence = 1; !file.createNewFile(); sequence++) {
                file = new File(file.getParentFile(), base + "-" + sequence + extension);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Uri.fromFile(file);
    }

    /** Cancels the downloads and deletes their files, finished or not. */
    @Implementation
    protected int remove(long... ids) {
        int removed = 0;
        for (long id : ids) {
            Download download = downloads.remove(id);
            if (download != null) {
                download.cancelled = true;
                new File(download.destination.getPath()).delete();
                removed++;
            }
        }
        return removed;
    }

    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        long[] ids = ((ShadowDownloadManager.ShadowQuery) Shadow.extract(query)).getIds();
        MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_URI,
            DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON,
            DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES});
        for (Download download : downloads.values()) {
            if (ids != null && !contains(ids, download.id)) {
                continue;
            }
            synchronized (download) {
                cursor.addRow(new Object[] {download.id, download.uri.toString(), download.destination.toString(),
                    download.status, download.reason, download.bytes, download.total});
            }
        }
        return cursor;
    }

    /** The downloaded file, once its download has succeeded. */
    @Implementation
    protected Uri getUriForDownloadedFile(long id) {
        Download download = downloads.get(id);
        return download != null && download.status == DownloadManager.STATUS_SUCCESSFUL ? download.destination : null;
    }

    private static boolean contains(long[] ids, long id) {
        for (long each : ids) {
            if (each == id) {
                return true;
            }
        }
        return false;
    }

    private static final class Download {
        final long id;
        final Uri uri;
        final Uri destination;
        final List<Pair<String, String>> headers;
        volatile boolean cancelled;
        int status = DownloadManager.STATUS_PENDING;
        int reason;
        long bytes;
        long total = -1;

        Download(long id, Uri uri, Uri destination, List<Pair<String, String>> headers) {
            this.id = id;
            this.uri = uri;
            this.destination = destination;
            this.headers = headers;
        }

        void run() {
            File file = new File(destination.getPath());
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                for (Pair<String, String> header : headers) {
                    connection.addRequestProperty(header.first, header.second);
                }
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    file.delete();
                    finish(DownloadManager.STATUS_FAILED, code >= 400 ? code : DownloadManager.ERROR_UNHANDLED_HTTP_CODE);
                    return;
                }
                synchronized (this) {
                    status = DownloadManager.STATUS_RUNNING;
                    total = connection.getContentLengthLong();
                }
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) >= 0) {
                        if (cancelled) {
                            file.delete();
                            return;
                        }
                        out.write(buffer, 0, read);
                        synchronized (this) {
                            bytes += read;
                        }
                    }
                }
                finish(DownloadManager.STATUS_SUCCESSFUL, 0);
            } catch (IOException e) {
                file.delete();
                finish(DownloadManager.STATUS_FAILED, DownloadManager.ERROR_HTTP_DATA_ERROR);
            }
        }

        private synchronized void finish(int status, int reason) {
            this.status = status;
            this.reason = reason;
        }
    }
}
