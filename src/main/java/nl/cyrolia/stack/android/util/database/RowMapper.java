package nl.cyrolia.stack.android.util.database;

import android.database.Cursor;

/**
 * Implementations must read only the current row and must not move the cursor, because the
 * extractor advances it.
 */
public interface RowMapper<T> {
    /**
     * Maps the row the cursor is positioned on to an object.
     *
     * @param rs     cursor positioned on the row to map
     * @param rowNum index of the row
     * @return the mapped object
     */
    T mapRow(Cursor rs, int rowNum);
}
