/*
 * Fills placeholders of a compiled SQLite statement just before QueryTemplate executes it.
 */
package nl.cyrolia.stack.android.util.database;

import android.database.sqlite.SQLiteStatement;

public interface ParamBinder<T> {

    void bindParams(SQLiteStatement statement);
}
