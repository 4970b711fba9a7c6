/*
 * Three outcomes: success, an already-existing error, or an unknown error.
 */
package nl.cyrolia.stack.android.backend.nodes;

public enum ActionStatus {

    SUCCESS, ERROR_EXISTING, ERROR_UNKNOWN;

}
