/*
 * Uses the default getNow of TimeProvider, which returns the current clock time.
 */
package nl.cyrolia.stack.android.util.datetime

class RealtimeProvider : TimeProvider
