/*
 * Runs SQL against the adapter's getDatabase() and turns results into objects through a RowMapper.
 * Each read hands its cursor to a RowMapperCursorExtractor, which maps every row and closes the
 * cursor. The single-object variants take the first mapped row, or null when there are none.
 * Writes compile the SQL, let a ParamBinder fill the placeholders, then execute it. The adapter
 * must be opened first, because getDatabase() is used without a check.
 */
package nl.cyrolia.stack.android.util.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

public final class QueryTemplate {

    private final SQLiteAdapter sqliteAdapter;

    public QueryTemplate(SQLiteAdapter sqliteAdapter) {
        this.sqliteAdapter = sqliteAdapter;
    }

    /**
     * All rows are mapped before the first is taken, so a query that matches many rows pays for
     * mapping all of them.
     */
    public <T> T rawQueryForObject(String query, RowMapper<T> objectRowMapper) {
        List<T> tList = rawQuery(query, objectRowMapper);
        return !tList.isEmpty() ? tList.get(0) : null;
    }

    public <T> List<T> rawQuery(String query, RowMapper<T> objectRowMapper) {
        // An empty argument array is passed, so this query must contain no ? placeholders.
        return query(sqliteAdapter.getDatabase().rawQuery(query, new String[]{}), new RowMapperCursorExtractor<T>(objectRowMapper));
    }

    private <T> List<T> query(Cursor cursor, RowMapperCursorExtractor<T> objectRowMapper) {
        return objectRowMapper.extractData(cursor);
    }

    public <T> T rawQueryForObject(String query, String[] whereClause, RowMapper<T> objectRowMapper) {
        List<T> tList = rawQuery(query, whereClause, objectRowMapper);
        return !tList.isEmpty() ? tList.get(0) : null;
    }

    public <T> List<T> rawQuery(String query, String[] whereClause, RowMapper<T> objectRowMapper) {
        return query(sqliteAdapter.getDatabase().rawQuery(query, whereClause), new RowMapperCursorExtractor<T>(objectRowMapper));
    }

    public <T> List<T> queryWithParams(String tableName, String[] fieldName,
                                      String whereClause,  String[] whereClauseArgs,
                                      String orderBy,
                                      String groupBy, String having, RowMapper<T> tRowMapper) {
        // This signature takes orderBy before groupBy and having, while SQLiteDatabase.query
        // expects groupBy, having, orderBy, which is why they are passed reordered here.
        return query(sqliteAdapter.getDatabase().query(tableName, fieldName, whereClause, whereClauseArgs,
                groupBy,
                having, orderBy),
                new RowMapperCursorExtractor<T>(tRowMapper));
    }

    public <T> List<T> queryWithParams(String tableName, String[] fieldName,
                                      String whereClause,  String[] whereClauseArgs,
                                      String orderBy,
                                      String groupBy, String having, String limit, RowMapper<T> tRowMapper) {
        // This adds a limit clause as text, e.g. "10", in the last position that
        // SQLiteDatabase.query accepts.
        return query(sqliteAdapter.getDatabase().query(tableName, fieldName, whereClause, whereClauseArgs,
                groupBy,
                having, orderBy, limit),
                new RowMapperCursorExtractor<T>(tRowMapper));
    }

    /**
     * With no limit, every matching row is mapped even though only the first is returned.
     */
    public <T> T queryForObject(String tableName, String[] fieldName,
                                String whereClause, String[] whereClauseArgs,
                                String orderBy,
                                String groupBy, String having, RowMapper<T> tRowMapper) {
        List<T> tList = query(sqliteAdapter.getDatabase().query(tableName, fieldName, whereClause, whereClauseArgs,
                groupBy,
                having, orderBy),
                new RowMapperCursorExtractor<T>(tRowMapper));
        return !tList.isEmpty() ? tList.get(0) : null;
    }

    public <T> Long insert(String insertQuery, ParamBinder<T> paramBinder) {
        Long index = (long) -1;
        SQLiteStatement statement = sqliteAdapter.getDatabase().compileStatement(insertQuery);
        paramBinder.bindParams(statement);
        // executeInsert yields the new row id, or -1 when the row could not be inserted.
        index = statement.executeInsert();
        return index;
    }

    /**
     * Returns the number of rows changed; a null binder is allowed for statements with no
     * placeholders.
     */
    public <T> long update(String updateQuery, ParamBinder<T> paramBinder) {
        SQLiteStatement statement = sqliteAdapter.getDatabase().compileStatement(updateQuery);
        if (paramBinder != null) {
            paramBinder.bindParams(statement);
        }
        return statement.executeUpdateDelete();
    }

    public void delete(String deleteQuery, ParamBinder paramBinder) {
        SQLiteStatement statement = sqliteAdapter.getDatabase().compileStatement(deleteQuery);
        if (paramBinder != null) {
            paramBinder.bindParams(statement);
        }
        // execute() reports nothing back, so callers learn neither how many rows matched nor
        // whether any did.
        statement.execute();
    }
}
