/*
 * Walks a cursor from its start, maps each row through the RowMapper with a zero-based row number,
 * and closes the cursor whether mapping succeeds or throws.
 */
package nl.cyrolia.stack.android.util.database;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RowMapperCursorExtractor<T> {

    private final RowMapper<T> rowMapper;

    public RowMapperCursorExtractor(RowMapper<T> rowMapper) {
        this.rowMapper = rowMapper;
    }

    public List<T> extractData(Cursor cursor) {
        List<T> mappedObjects = new ArrayList<>();
        try {
            // With no rows the loop is skipped and an empty list is returned. The loop expects the
            // cursor to start before the first row, as a fresh query cursor does.
            if (cursor.getCount() > 0) {
                int rowCount = 0;
                while (!cursor.isLast()) {
                    cursor.moveToNext();
                    mappedObjects.add(rowMapper.mapRow(cursor, rowCount++));
                }
            }
        } catch (Exception exc) {
            Log.e("RowMapper", "could not map rows", exc);
            // Any mapping error is logged and rethrown unchecked, so callers need not declare
            // checked exceptions.
            throw new SQLRuntimeException(exc);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return mappedObjects;
    }
}
