/*
 * Common contract for turning a value of type T into display text, implemented by every formatter
 * in this package.
 */
package nl.cyrolia.stack.android.util.formatters;

public interface Formatter<T> {

    String format(T source);

}
