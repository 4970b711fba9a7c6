package nl.cyrolia.stack.android.nodes.viewer;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The viewer tests' own minimal stand-in of the host's DownloadManager (Robolectric's records requests
 * and transfers nothing): each request's URI is fetched with its headers into its destination, and
 * query reports the status and byte counts the app polls. Downloads (issue 8) bring the shared one.
 */
@Implements(DownloadManager.class)
public class ViewerDownloadManager {

    private static final AtomicLong IDS = new AtomicLong();
    private static final Map<Long, Row> ROWS = new ConcurrentHashMap<>();

    private static final class Row {
        volatile int status = DownloadManager.STATUS_PENDING;
        volatile int reason;
        volatile long bytes;
        volatile long total = -1;
        File file;
    }

    @Resetter
    public static void reset() {
        ROWS.clear();
    }

    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
        long id = IDS.incrementAndGet();
        Row row = new Row();
        row.file = new File(shadow.getDestination().getPath());
        ROWS.put(id, row);
        Request.Builder http = new Request.Builder().url(shadow.getUri().toString());
        for (Pair<String, String> header : shadow.getRequestHeaders()) {
            http.header(header.first, header.second);
        }
        new Thread(() -> fetch(row, http.build()), "download-" + id).start();
        return id;
    }

    private static void fetch(Row row, Request request) {
        row.status = DownloadManager.STATUS_RUNNING;
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                row.reason = response.code();
                row.status = DownloadManager.STATUS_FAILED;
                return;
            }
            row.total = response.body().contentLength();
            row.file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(row.file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    out.write(buffer, 0, n);
                    row.bytes += n;
                }
            }
            row.status = DownloadManager.STATUS_SUCCESSFUL;
        } catch (Exception e) {
            row.reason = DownloadManager.ERROR_UNKNOWN;
            row.status = DownloadManager.STATUS_FAILED;
        }
    }

    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        long[] ids = ReflectionHelpers.getField(query, "mIds");
        MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
            DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
            DownloadManager.COLUMN_LOCAL_URI});
        for (Map.Entry<Long, Row> entry : ROWS.entrySet()) {
            if (ids == null || java.util.Arrays.stream(ids).anyMatch(id -> id == entry.getKey())) {
                Row row = entry.getValue();
                cursor.addRow(new Object[] {entry.getKey(), row.status, row.reason, row.bytes, row.total, Uri.fromFile(row.file).toString()});
            }
        }
        return cursor;
    }

    @Implementation
    protected Uri getUriForDownloadedFile(long id) {
        Row row = ROWS.get(id);
        return row != null && row.status == DownloadManager.STATUS_SUCCESSFUL ? Uri.fromFile(row.file) : null;
    }

    @Implementation
    protected int remove(long... ids) {
        int removed = 0;
        for (long id : ids) {
            Row row = ROWS.remove(id);
            if (row != null) {
                row.file.delete();
                removed++;
            }
        }
        return removed;
    }
}
