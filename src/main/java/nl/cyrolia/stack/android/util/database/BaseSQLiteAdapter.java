/*
 * Gives each adapter its own QueryTemplate bound to itself, so queries run on whatever
 * getDatabase() returns.
 */
package nl.cyrolia.stack.android.util.database;

public abstract class BaseSQLiteAdapter implements SQLiteAdapter {

    private final QueryTemplate queryTemplate = new QueryTemplate(this);

    protected final QueryTemplate getQueryTemplate() {
        return queryTemplate;
    }
}
