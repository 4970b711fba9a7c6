/*
 * Carries the upload whose row delete button was clicked; UploadStatusRowView posts it on the
 * default EventBus for a subscriber to act on.
 */
package nl.cyrolia.stack.android.uploads.status.events;

import nl.cyrolia.stack.android.uploads.status.SingleUpload;

public final class DeleteUploadEvent {

    private final SingleUpload singleUpload;

    public DeleteUploadEvent(SingleUpload singleUpload) {
        this.singleUpload = singleUpload;
    }

    public SingleUpload getSingleUpload() {
        return singleUpload;
    }
}
