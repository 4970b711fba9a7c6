package nl.cyrolia.stack.android.uploads;

/**
 * Signals that the upload list has changed and needs to be refreshed.
 */
@SuppressWarnings("WeakerAccess")
public final class RefreshUploadEvent {
}
