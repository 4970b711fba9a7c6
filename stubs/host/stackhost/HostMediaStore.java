// Stand-in for the host's media store (the provider behind MediaStore's content://media/... collections): a
// Robolectric shadow of ContentResolver, installed through src/test/resources/robolectric.properties. It keeps the
// rows the app inserts and updates, and the bytes written to a row in a file in shared storage at the row's
// RELATIVE_PATH/DISPLAY_NAME, where the gallery finds them. Queries take a collection or a row URI and no selection.
// Every other URI goes to Robolectric's own shadow.
package stackhost;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;

@Implements(ContentResolver.class)
public class HostMediaStore extends ShadowContentResolver {

    /** The media rows of the device; a row's id is its place in the list plus one. */
    private static final List<ContentValues> rows = new ArrayList<>();
    private static final String COLLECTION = "collection";

    @Resetter
    public static void reset() {
        ShadowContentResolver.reset();
        synchronized (rows) {
            rows.clear();
        }
    }

    @Implementation
    @Override
    protected Uri insert(Uri uri, ContentValues values) {
        if (!isMedia(uri)) {
            return super.insert(uri, values);
        }
        synchronized (rows) {
            ContentValues row = new ContentValues(values);
            row.put(COLLECTION, uri.toString());
            rows.add(row);
            row.put(MediaStore.MediaColumns._ID, (long) rows.size());
            String folder = row.containsKey(MediaStore.MediaColumns.RELATIVE_PATH)
                ? row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) : Environment.DIRECTORY_DOWNLOADS;
            File file = new File(new File(Environment.getExternalStorageDirectory(), folder),
                row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            row.put(MediaStore.MediaColumns.DATA, file.getPath());
            return ContentUris.withAppendedId(uri, rows.size());
        }
    }

    @Implementation
    @Override
    protected int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        if (!isMedia(uri)) {
            return super.update(uri, values, where, selectionArgs);
        }
        synchronized (rows) {
            ContentValues row = row(uri);
            if (row == null) {
                return 0;
            }
            row.putAll(values);
            return 1;
        }
    }

    @Implementation
    @Override
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!isMedia(uri)) {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        if (selection != null) {
            throw new UnsupportedOperationException("the media store stand-in takes no selection");
        }
        synchronized (rows) {
            List<ContentValues> found = new ArrayList<>();
            ContentValues one = row(uri);
            if (one != null) {
                found.add(one);
            }
            for (ContentValues row : rows) {
                if (one == null && uri.toString().equals(row.getAsString(COLLECTION))) {
                    found.add(row);
                }
            }
            String[] columns = projection != null ? projection : new String[] {MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.IS_PENDING, MediaStore.MediaColumns.DATA};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : found) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }
    }

    @Implementation
    @Override
    protected OutputStream openOutputStream(Uri uri, String mode) throws FileNotFoundException {
        if (!isMedia(uri)) {
            return super.openOutputStream(uri, mode);
        }
        File file = file(uri);
        file.getParentFile().mkdirs();
        return new FileOutputStream(file, mode.contains("a"));
    }

    @Implementation
    @Override
    protected OutputStream openOutputStream(Uri uri) throws FileNotFoundException {
        return isMedia(uri) ? openOutputStream(uri, "w") : super.openOutputStream(uri);
    }

    @Implementation
    @Override
    protected InputStream openInputStream(Uri uri) throws FileNotFoundException {
        return isMedia(uri) ? new FileInputStream(file(uri)) : super.openInputStream(uri);
    }

    private static boolean isMedia(Uri uri) {
        return MediaStore.AUTHORITY.equals(uri.getAuthority());
    }

    /** The row a row URI (collection/id) names, or null for a collection URI. */
    private static ContentValues row(Uri uri) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) {
            return null;
        }
        int id = Integer.parseInt(last);
        if (id < 1 || id > rows.size()) {
            return null;
        }
        ContentValues row = rows.get(id - 1);
        return ContentUris.withAppendedId(Uri.parse(row.getAsString(COLLECTION)), id).equals(uri) ? row : null;
    }

    private static File file(Uri uri) throws FileNotFoundException {
        synchronized (rows) {
            ContentValues row = row(uri);
            if (row == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return new File(row.getAsString(MediaStore.MediaColumns.DATA));
        }
    }
}
