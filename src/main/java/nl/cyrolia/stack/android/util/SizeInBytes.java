/*
 * Holds binary byte-size constants, each a power of two.
 */
package nl.cyrolia.stack.android.util;

public class SizeInBytes {

    public final static int KILOBYTE = 1024; // 1024 = 2^10
    public final static int MEGABYTE = 1024 * KILOBYTE; // 2^10 * 2^10 = 2^20
}
