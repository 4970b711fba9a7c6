/*
 * Contract QueryTemplate relies on: after open(), getDatabase() supplies the database that
 * statements run against.
 */
package nl.cyrolia.stack.android.util.database;

import android.database.sqlite.SQLiteDatabase;

public interface SQLiteAdapter {

    SQLiteDatabase open();
    SQLiteDatabase getDatabase();
    void close();
}
