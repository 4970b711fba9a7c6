/*
 * Keeps one process-wide SQLite database named "stack" in static fields shared by every adapter
 * instance. open() lazily builds the helper and fetches the writable database, and later calls
 * return the same handle. getDatabase() returns null until some instance has called open(). The
 * nested helper creates all tables from SQL string resources on a fresh install. On upgrade it
 * runs each version step after the old version, up to the new one.
 */
package nl.cyrolia.stack.android.util.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.uploads.status.UploadQueueDeprecated;

public class AbstractSqliteAdapter extends BaseSQLiteAdapter {

    private static final String DATABASE_NAME = "stack";
    /**
     * update() has steps only for versions 2, 3 and 4, so raising this number needs a matching
     * step there.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * This handle is static and close() is empty, so once opened it stays open and is shared by
     * all adapters.
     */
    private static SQLiteDatabase db;
    private static DatabaseHelper mDbHelper;

    protected Context context;

    public AbstractSqliteAdapter(Context context) {
        this.context = context;
    }

    @Override
    public synchronized SQLiteDatabase open() throws SQLException {
        // The class lock guards the static fields across instances, because the method's own
        // synchronized only locks this instance.
        synchronized (AbstractSqliteAdapter.class) {
            if (mDbHelper == null) {
                // The helper keeps the context of whichever adapter opens the database first.
                mDbHelper = new DatabaseHelper(context);
            }
            if (db == null) {
                db = mDbHelper.getWritableDatabase();
            }
            return db;
        }
    }

    @Override
    public final SQLiteDatabase getDatabase() {
        return db;
    }

    @Override
    public synchronized void close() {
    }

    /**
     * Ends the transaction only if one is active, so it can sit in a finally block even when
     * beginTransaction was never reached. Without a prior setTransactionSuccessful, the work is
     * rolled back.
     */
    protected final void endTransaction() {
        if (db != null && db.inTransaction()) {
            try {
                db.endTransaction();
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        private final Context context;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // A fresh install gets all four tables at the latest schema directly, so none of the
            // upgrade steps run for it.
            sqLiteDatabase.execSQL(context.getString(R.string.createUploadDatabase));
            sqLiteDatabase.execSQL(context.getString(R.string.createBackupDatabase));
            sqLiteDatabase.execSQL(context.getString(R.string.createUserDatabase));
            sqLiteDatabase.execSQL(context.getString(R.string.createManualUploadQueueTable));

            UploadQueueDeprecated.removeUploads(context);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
                              int newVersion) {
            Log.w("AbstractSqliteAdapter", "Database has changed from version " + oldVersion +
                    " to " + newVersion);
            // oldVersion itself is skipped, so an upgrade from 1 to 4 runs steps 2, 3 and 4 in
            // that order.
            for (int i = oldVersion; i <= newVersion; i++) {
                if (i != oldVersion) {
                    update(i, sqLiteDatabase);
                }
            }
        }

        private void update(int version, SQLiteDatabase sqLiteDatabase) {
            if (version == 2) {
                Log.d("AbstractSqliteAdapter", "Upgrade to version " + version + ", add backup " +
                        "status database");
                sqLiteDatabase.execSQL(context.getString(R.string.createBackupDatabase));
            }
            if (version == 3) {
                Log.d("AbstractSqliteAdapter", "Upgrade to version " + version + ", add user database");
                sqLiteDatabase.execSQL(context.getString(R.string.createUserDatabase));
            }
            if (version == 4) {
                // Make sure the tables of versions 2 and 3 exist
                backwardComptoVersion2(sqLiteDatabase);
                backwardComptoVersion3(sqLiteDatabase);

                // If the column already exists catch the exception do nothing
                try {
                    sqLiteDatabase.execSQL(context.getString(R.string.addUploadKindColumn));
                } catch (SQLException e) {
                    Log.d("AbstractSqliteAdapter", "UPLOAD_KIND Column already exists");
                }

                // This must follow the column step, because existing rows can only be given an
                // upload kind once the column exists.
                sqLiteDatabase.execSQL(context.getString(R.string
                        .setUploadKindForAllExistingUploadsToInstantBackup));
                sqLiteDatabase.execSQL(context.getString(R.string
                        .createManualUploadQueueTable));
            }
        }

        /**
         * Failure is tolerated here because version 4 repeats the earlier creates. An upgrade from
         * 1 has just made this table in step 2, and one from 2 or 3 already had it.
         */
        private void backwardComptoVersion2(SQLiteDatabase sqLiteDatabase) {
            try {
                sqLiteDatabase.execSQL(context.getString(R.string.createBackupDatabase));
            } catch (SQLException e) {
                Log.d("AbstractSqliteAdapter", "backup_status table already exists");
            }
        }

        private void backwardComptoVersion3(SQLiteDatabase sqLiteDatabase) {
            try {
                sqLiteDatabase.execSQL(context.getString(R.string.createUserDatabase));
            } catch (SQLException e) {
                Log.d("AbstractSqliteAdapter", "users table already exists");
            }
        }

        /**
         * LIMIT 0 returns no rows but still exposes the table's column names, so the check reads
         * only the header. It returns false if no cursor comes back.
         */
        public boolean isColumnExists(SQLiteDatabase sqLiteDatabase, String tableName, String
                columnName) {
            boolean isExists = false;

            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null) {
                isExists = cursor.getColumnIndex(columnName) != -1;
                cursor.close();
            }

            return isExists;
        }
    }
}
