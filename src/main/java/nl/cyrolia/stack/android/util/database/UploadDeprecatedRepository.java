/*
 * Stores upload records in the shared SQLite database, one row per upload. Each row holds some
 * fields as columns plus the whole SingleUpload as JSON. Reads rebuild objects only from the
 * DOCUMENT column, so the other columns serve for filtering. Every method calls open() first so
 * the shared handle exists. Each write runs in its own transaction: setTransactionSuccessful
 * commits, and endTransaction in the finally block rolls back if a step threw. SQL text comes from
 * string resources, with parameters bound by position.
 */
package nl.cyrolia.stack.android.util.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;

import java.util.List;
import java.util.TimeZone;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.GsonFactory;
import nl.cyrolia.stack.android.common.guava.Optional;
import nl.cyrolia.stack.android.uploads.status.SingleUpload;
import nl.cyrolia.stack.android.uploads.status.UploadStatus;

public class UploadDeprecatedRepository extends AbstractSqliteAdapter {

    /**
     * One shared Gson writes the JSON and reads DOCUMENT back, so both directions use the same
     * configuration.
     */
    private static final Gson GSON = GsonFactory.getInstance().getGson();

    /**
     * The mapper holds no state, so one instance serves every query.
     */
    private static final UploadMapper UPLOAD_MAPPER = new UploadMapper();

    public UploadDeprecatedRepository(Context context) {
        super(context);
    }

    public void addUpload(final SingleUpload upload) {
        open();
        try {
            getDatabase().beginTransaction();
            String query = context.getString(R.string.addUpload);
            getQueryTemplate().insert(query, new ParamBinder<Void>() {
                @Override
                public void bindParams(SQLiteStatement sqLiteStatement) {
                    // These positions must match the placeholder order of the addUpload string.
                    // The added time is turned into milliseconds using the device's default time
                    // zone.
                    sqLiteStatement.bindString(1, upload.getId());
                    sqLiteStatement.bindString(2, upload.getUploadId());
                    sqLiteStatement.bindString(3, upload.getName());
                    sqLiteStatement.bindString(4, upload.getStatus().getCode());
                    sqLiteStatement.bindLong(5, upload.getAdded().getMilliseconds(TimeZone.getDefault()));
                    sqLiteStatement.bindString(6, GSON.toJson(upload));
                }
            });
            getDatabase().setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public List<SingleUpload> retrieveUploadsNotDeleted() {
        open();
        String query = context.getString(R.string.retrieveUploadsNotDeleted);
        return getQueryTemplate().rawQuery(query, UPLOAD_MAPPER);
    }

    public Optional<SingleUpload> findByUploadId(String id) {
        open();
        String query = context.getString(R.string.findByUploadId);
        // Only the first matching row is used, and it is wrapped as absent when no row matches.
        return Optional.fromNullable(getQueryTemplate().rawQueryForObject(query, new String[] {
                id
        }, UPLOAD_MAPPER));
    }

    public List<SingleUpload> findByStatus(final UploadStatus uploadStatus) {
        open();
        String query = context.getString(R.string.findByStatus);
        // Filters on the same status code string that addUpload and update bind into the status
        // column.
        return getQueryTemplate().rawQuery(query, new String[]{uploadStatus.getCode()}, UPLOAD_MAPPER);
    }

    public void removeByUploadId(final String id) {
        open();
        try {
            getDatabase().beginTransaction();
            String query = context.getString(R.string.removeByUploadId);
            // The upload id goes into the single placeholder, and the statement is run through the
            // update path.
            getQueryTemplate().update(query, sqLiteStatement -> sqLiteStatement.bindString(1, id));
            getDatabase().setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public List<SingleUpload> findByName(String id) {
        open();
        String query = context.getString(R.string.findByName);
        // The argument goes into the single placeholder of the findByName statement, and every
        // matching row is returned.
        return getQueryTemplate().rawQuery(query, new String[]{id}, UPLOAD_MAPPER);
    }

    public void update(final SingleUpload singleUpload) {
        open();
        try {
            getDatabase().beginTransaction();
            String query = context.getString(R.string.updateUpload);
            getQueryTemplate().update(query, new ParamBinder<SingleUpload>() {
                @Override
                public void bindParams(SQLiteStatement sqLiteStatement) {
                    // The status is bound as its own column as well as inside the JSON, so status
                    // queries see the new value; the row is matched by upload id.
                    sqLiteStatement.bindString(1, GSON.toJson(singleUpload));
                    sqLiteStatement.bindString(2, singleUpload.getStatus().getCode());
                    sqLiteStatement.bindString(3, singleUpload.getUploadId());
                }
            });
            getDatabase().setTransactionSuccessful();
        } finally {
            endTransaction();
        }

    }

    /**
     * Delete all upload records, not using mark deleted
     */
    public void deleteAllUploadsForever() {
        open();
        try {
            getDatabase().beginTransaction();
            String query = context.getString(R.string.deleteAllUploadsForever);
            // There are no parameters, so the binder is null, which QueryTemplate.update accepts.
            getQueryTemplate().update(query, null);
            getDatabase().setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Mark all upload records as deleted, not actually deleting them
     */
    public void deleteAllUploads() {
        open();
        try {
            getDatabase().beginTransaction();
            String queryDeleteUploads = context.getString(R.string.deleteAllUploads);
            getQueryTemplate().update(queryDeleteUploads, null);
            getDatabase().setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Mark all upload records for given status as deleted, not actually deleting them
     */
    public void deleteByStatus(final UploadStatus uploadStatus) {
        open();
        try {
            getDatabase().beginTransaction();
            String queryDeleteByStatus = context.getString(R.string.deleteByStatus);
            // The status code fills the single placeholder, so only rows with that status are
            // marked.
            getQueryTemplate().update(queryDeleteByStatus, sqLiteStatement -> sqLiteStatement.bindString(1, uploadStatus.getCode()));
            getDatabase().setTransactionSuccessful();
        } finally {
            endTransaction();

        }
    }

    /**
     * Reads only the DOCUMENT column. getColumnIndexOrThrow throws if the result lacks it, and the
     * extractor turns that into an SQLRuntimeException.
     */
    private static class UploadMapper implements RowMapper<SingleUpload>
    {
        @Override
        public SingleUpload mapRow(final Cursor rs, final int rowNum)
        {
            String jsonString = rs.getString(rs.getColumnIndexOrThrow("DOCUMENT"));
            // A null DOCUMENT value makes Gson return null, so the result list can hold a null
            // entry.
            return GSON.fromJson(jsonString, SingleUpload.class);
        }
    }
}
