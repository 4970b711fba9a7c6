// Stand-in for the host's media store (the provider behind MediaStore's content://media/... collections): a
// Robolectric shadow of ContentResolver, installed through src/test/resources/robolectric.properties. It keeps the
// rows the app inserts and updates, and the bytes written to a row in a file in shared storage at the row's
// RELATIVE_PATH/DISPLAY_NAME, where the gallery finds them. A row gets the media store's own columns on insert
// (MEDIA_TYPE from its collection, DATE_ADDED/DATE_MODIFIED now, OWNER_PACKAGE_NAME the inserting app) and its SIZE
// from its file. Queries take a collection, the files collection (all media rows) or a row URI, a selection of
// "column op ?" terms joined by AND/OR, a sort order, count()/sum() columns, and through a provider registered for
// the media authority also Bundle queries with limit and offset. Every other URI goes to Robolectric's own shadow.
package stackhost;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.ContentProvider;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

@Implements(ContentResolver.class)
public class HostMediaStore extends ShadowContentResolver {

    /** The media rows of the device; a row's id is its place in the list plus one. */
    private static final List<ContentValues> rows = new ArrayList<>();
    private static final String COLLECTION = "collection";

    private static Object application;

    /** Robolectric calls no resetter of a shadow named in robolectric.properties: a new application starts with no rows. */
    private static void fresh() {
        synchronized (rows) {
            if (application != RuntimeEnvironment.getApplication()) {
                application = RuntimeEnvironment.getApplication();
                rows.clear();
            }
        }
    }

    @Implementation
    @Override
    protected Uri insert(Uri uri, ContentValues values) {
        if (!isMedia(uri)) {
            return super.insert(uri, values);
        }
        fresh();
        synchronized (rows) {
            ContentValues row = new ContentValues(values);
            row.put(COLLECTION, uri.toString());
            rows.add(row);
            row.put(MediaStore.MediaColumns._ID, (long) rows.size());
            String path = uri.getPath();
            int type = path.contains("/images/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : path.contains("/video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : path.contains("/audio/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
            putIfAbsent(row, MediaStore.Files.FileColumns.MEDIA_TYPE, type);
            putIfAbsent(row, MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            putIfAbsent(row, MediaStore.MediaColumns.DATE_MODIFIED, row.getAsLong(MediaStore.MediaColumns.DATE_ADDED));
            putIfAbsent(row, MediaStore.MediaColumns.OWNER_PACKAGE_NAME, RuntimeEnvironment.getApplication().getPackageName());
            putIfAbsent(row, MediaStore.MediaColumns.TITLE, row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            registerProviderInternal(MediaStore.AUTHORITY, new Provider());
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
        fresh();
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
        return select(uri, projection, selection, selectionArgs, sortOrder, -1, 0);
    }

    /** Answers the Bundle queries, which Robolectric's resolver hands to the provider of the authority. */
    public static final class Provider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
            String sort = args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
            if (sort == null && args.containsKey(ContentResolver.QUERY_ARG_SORT_COLUMNS)) {
                sort = String.join(", ", args.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS))
                    + (args.getInt(ContentResolver.QUERY_ARG_SORT_DIRECTION)
                    == ContentResolver.QUERY_SORT_DIRECTION_DESCENDING ? " DESC" : " ASC");
            }
            return select(uri, projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), sort,
                args.getInt(ContentResolver.QUERY_ARG_LIMIT, -1), args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return select(uri, projection, selection, args, sortOrder, -1, 0);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Gives null for every URI, unlike the real media provider, which reports the MIME
            // type of the row.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update through this provider throw, where the real media provider
            // performs them; resolver inserts and updates on media URIs go to the shadow methods
            // above instead.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }

    private static final Pattern TERM = Pattern.compile("(\\w+)\\s*(!=|>=|<=|=|>|<)\\s*\\?");
    private static final Pattern IS_NULL = Pattern.compile("(?i)(\\w+)\\s+IS\\s+NULL");
    private static final Pattern AGGREGATE = Pattern.compile("(count|sum)\\((\\w+)\\)");

    private static Cursor select(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                 String sortOrder, int limit, int offset) {
        fresh();
        synchronized (rows) {
            List<ContentValues> found = new ArrayList<>();
            ContentValues one = row(uri);
            if (one != null) {
                found.add(one);
            }
            boolean files = uri.equals(MediaStore.Files.getContentUri("external"));
            for (ContentValues row : rows) {
                if (one == null && (files ? row.getAsInteger(MediaStore.Files.FileColumns.MEDIA_TYPE) != 0
                    : uri.toString().equals(row.getAsString(COLLECTION))) && matches(row, selection, selectionArgs)) {
                    found.add(withSize(row));
                }
            }
            if (sortOrder != null) {
                Comparator<ContentValues> order = null;
                for (String part : sortOrder.split(",")) {
                    String[] words = part.trim().split("\\s+");
                    Comparator<ContentValues> by = (a, b) -> compare(a.get(words[0]), b.get(words[0]));
                    by = words.length > 1 && words[1].equalsIgnoreCase("DESC") ? by.reversed() : by;
                    order = order == null ? by : order.thenComparing(by);
                }
                found.sort(order);
            }
            found = found.subList(Math.min(offset, found.size()),
                limit < 0 ? found.size() : Math.min(found.size(), offset + limit));
            // With no projection only these six columns come back, whereas the real media store
            // returns every column of the row.
            String[] columns = projection != null ? projection : new String[] {MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.IS_PENDING, MediaStore.MediaColumns.DATA};
            MatrixCursor cursor = new MatrixCursor(columns);
            // Aggregates are read only when the first column is count() or sum(), and every later
            // column is then read as one too; SQLite also accepts them mixed with plain columns.
            if (AGGREGATE.matcher(columns[0]).matches()) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    Matcher aggregate = AGGREGATE.matcher(columns[i]);
                    aggregate.matches();
                    long total = 0;
                    for (ContentValues row : found) {
                        total += aggregate.group(1).equals("count") ? 1 : row.getAsLong(aggregate.group(2));
                    }
                    values[i] = total;
                }
                cursor.addRow(values);
                return cursor;
            }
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

    /** Whether a row meets a selection of "column op ?" and "column IS NULL" terms joined by AND and OR (AND binding first). */
    private static boolean matches(ContentValues row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        int[] next = {0};
        boolean all = true;
        // Parentheses are dropped and AND always binds before OR, so "(a = ? OR b = ?) AND c = ?"
        // reads as in SQL, but "a = ? OR (b = ? AND c = ?)" becomes (a OR b) AND c, unlike the
        // SQLite behind the real media store. Any term other than "column op ?" or "IS NULL"
        // throws, where SQL would accept it.
        for (String conjunct : selection.replace("(", " ").replace(")", " ").split("(?i)\\sAND\\s")) {
            boolean any = false;
            for (String term : conjunct.split("(?i)\\sOR\\s")) {
                Matcher m = TERM.matcher(term.trim());
                Matcher isNull = IS_NULL.matcher(term.trim());
                if (isNull.matches()) {
                    any |= row.get(isNull.group(1)) == null;
                    continue;
                }
                if (!m.matches()) {
                    throw new UnsupportedOperationException("the media store stand-in can't read: " + term);
                }
                Object value = row.get(m.group(1));
                String arg = args[next[0]++];
                if (value != null) {
                    int c = compare(value, arg);
                    String op = m.group(2);
                    any |= op.equals("=") ? c == 0 : op.equals("!=") ? c != 0 : op.equals(">") ? c > 0
                        : op.equals(">=") ? c >= 0 : op.equals("<") ? c < 0 : c <= 0;
                }
            }
            all &= any;
        }
        return all;
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            return Long.compare(Long.parseLong(a.toString()), Long.parseLong(b.toString()));
        } catch (NumberFormatException e) {
            return a.toString().compareTo(b.toString());
        }
    }

    private static ContentValues withSize(ContentValues row) {
        if (!row.containsKey(MediaStore.MediaColumns.SIZE)) {
            ContentValues sized = new ContentValues(row);
            sized.put(MediaStore.MediaColumns.SIZE, new File(row.getAsString(MediaStore.MediaColumns.DATA)).length());
            return sized;
        }
        return row;
    }

    private static void putIfAbsent(ContentValues row, String column, Object value) {
        if (!row.containsKey(column)) {
            if (value instanceof Integer) {
                row.put(column, (Integer) value);
            } else if (value instanceof Long) {
                row.put(column, (Long) value);
            } else {
                row.put(column, (String) value);
            }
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
        fresh();
        synchronized (rows) {
            ContentValues row = row(uri);
            if (row == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return new File(row.getAsString(MediaStore.MediaColumns.DATA));
        }
    }
}
