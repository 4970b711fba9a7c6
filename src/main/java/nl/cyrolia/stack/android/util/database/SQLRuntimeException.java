/*
 * Unchecked exception for database failures, so code such as the cursor extractor can rethrow
 * errors without declaring checked exceptions.
 */
package nl.cyrolia.stack.android.util.database;

public class SQLRuntimeException extends RuntimeException {

    public SQLRuntimeException() {
    }

    public SQLRuntimeException(String message) {
        super(message);
    }

    public SQLRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public SQLRuntimeException(Throwable cause) {
        super(cause);
    }
}
