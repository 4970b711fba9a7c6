/*
 * Wraps a serializable list of uploads and answers lookups over it: all failed uploads, or one
 * upload by id or by upload id. A null list is treated as empty through getUploads, which every
 * query goes through, and each query copies the list into an FArrayList before filtering or
 * searching.
 */
package nl.cyrolia.stack.android.uploads.status;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import nl.cyrolia.stack.android.common.functional.FArrayList;
import nl.cyrolia.stack.android.common.guava.Optional;
import nl.cyrolia.stack.android.common.guava.Strings;

public class Uploads implements Serializable {

    private static final long serialVersionUID = 2220626503116067857L;

    private final List<SingleUpload> uploads;

    public Uploads(List<SingleUpload> uploads) {
        this.uploads = uploads;
    }

    public static Uploads empty() {
        return new Uploads(Collections.<SingleUpload> emptyList());
    }

    public List<SingleUpload> getFailedUploads() {
        return new FArrayList<>(getUploads()).filter(singleUpload -> singleUpload.isFailed());
    }

    public List<SingleUpload> getUploads() {
        return uploads == null ? Collections.emptyList() : uploads;
    }

    public Optional<SingleUpload> getById(final String id) {
        return new FArrayList<>(getUploads()).find(singleUpload -> singleUpload.getId().equals(id));
    }

    /**
     * A null or empty upload id returns absent at once. Otherwise an upload matches when its own
     * upload id equals the argument or when one of its parts carries that id.
     */
    public Optional<SingleUpload> getByUploadId(final String uploadId) {
        if (Strings.isNullOrEmpty(uploadId)) {
            return Optional.absent();
        }
        return new FArrayList<SingleUpload>(getUploads()).find(singleUpload -> {
            if (uploadId.equals(singleUpload.getUploadId())) {
                return true;
            }
            return singleUpload.doesPartExistsWithUploadId(uploadId);
        });
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
