package nl.cyrolia.stack.android.uploads.status;

import android.content.Context;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.cyrolia.stack.android.backend.GsonFactory;
import nl.cyrolia.stack.android.common.functional.FArrayList;
import nl.cyrolia.stack.android.common.guava.Optional;
import nl.cyrolia.stack.android.common.guava.Strings;
import nl.cyrolia.stack.android.util.preferences.AbstractPreferences;

/**
 * The upload queue keeps track of SingleUploads.
 */
public class UploadQueueDeprecated extends AbstractPreferences {

    /**
     * The whole upload list is stored as one JSON string under this preference key.
     */
    private static final String KEY = "uploadStatus";

    /**
     * Removes all upload data.
     *
     * @param context A valid context
     */
    public static synchronized void removeUploads(Context context) {
        get(context).edit().remove(KEY).apply();
    }

    /**
     * Update the upload part of a given upload. The matching is done based on the getId from the {@link SingleUpload}.
     * This call will result in a read and persist the object if a matching one is found.
     *
     * @param context      A valid context
     * @param singleUpload The {@link SingleUpload} object to update.
     */
    public synchronized void update(Context context, SingleUpload singleUpload) {
        synchronized (UploadQueueDeprecated.class) {
            // Reads and rewrites the whole list. Nothing is written when no stored upload has the same
            // getId.
            Uploads uploads = retrieveAll(context);
            Optional<SingleUpload> optional = new FArrayList<>(uploads.getUploads()).find(upload -> upload.getId().equals(singleUpload.getId()));
            if (optional.isPresent()) {
                SingleUpload single = optional.get();
                single.update(singleUpload);
                persist(context, uploads);
            }
        }
    }

    /**
     * Retrieve all the uploads.
     *
     * @param context A valid context
     */
    public synchronized Uploads retrieveAll(Context context) {
        // A missing or empty value yields an empty list without parsing.
        String uploadJson = get(context).getString(KEY, "");
        if (Strings.isNullOrEmpty(uploadJson)) {
            return Uploads.empty();
        }
        Uploads objects = GsonFactory.getInstance().getGson().fromJson(uploadJson, Uploads.class);
        // Sort the uploads to have the failures first, then by modified date with the most recent one first.
        Collections.sort(objects.getUploads(), new Comparator<SingleUpload>() {
            @Override
            public int compare(SingleUpload lhs, SingleUpload rhs) {
                if (lhs.getStatus() == UploadStatus.FAILED && rhs.getStatus() != UploadStatus.FAILED) {
                    return -1;
                }
                if (lhs.getStatus() != UploadStatus.FAILED && rhs.getStatus() == UploadStatus.FAILED) {
                    return 1;
                }
                // Most recent first. Uploads from createChunked have modified 0 and therefore end
                // up last.
                return Long.compare(rhs.getModified(), lhs.getModified());
            }
        });
        return objects;
    }

    /**
     * Persist the uploads.
     *
     * @param context A valid context
     * @param uploads The uploads object
     */
    public static synchronized void persist(Context context, Uploads uploads) {
        // apply() writes in the background, but later reads through the same preferences see the
        // new value at once.
        String uploadsJson = GsonFactory.getInstance().getGson().toJson(uploads);
        get(context).edit().putString(KEY, uploadsJson).apply();
    }

    /**
     * Update the status of an upload.
     *
     * @param context    A valid context
     * @param uploadId   The upload id to update
     * @param uploadStatus The status of an upload
     */
    public synchronized void update(Context context, String uploadId, UploadStatus uploadStatus) {
        synchronized (UploadQueueDeprecated.class) {
            Uploads uploads = retrieveAll(context);
            // Matches on getUploadId, unlike the other update, which matches on getId.
            Optional<SingleUpload> optional = new FArrayList<>(uploads.getUploads()).find(upload -> upload.getUploadId().equals(uploadId));
            if (optional.isPresent()) {
                SingleUpload upload = optional.get();
                upload.setStatus(uploadStatus);
                persist(context, uploads);
            }
        }
    }

    /**
     * Remove the uploads selected by the given spec.
     *
     * @param context A valid context
     * @param deleteSpec The spec of uploads to delete
     */
    public synchronized void remove(Context context, DeleteSpec deleteSpec) {
        synchronized (UploadQueueDeprecated.class) {
            // Every write stores the list in the sorted order produced by retrieveAll.
            Uploads uploads = retrieveAll(context);
            FArrayList<SingleUpload> all = new FArrayList<>(uploads.getUploads());
            // filter keeps the uploads for which apply returns true, so a spec returns true for the
            // uploads to keep.
            List<SingleUpload> leftOvers = all.filter(deleteSpec::apply);
            persist(context, new Uploads(leftOvers));
        }
    }


    public enum DeleteSpec {

        /**
         * Removes all success uploads
         */
        SUCCESS {
            @Override
            public boolean apply(SingleUpload input) {
                return input.getStatus() != UploadStatus.SUCCESS;
            }
        },

        /**
         * Removes all uploads that did not succeed
         */
        FAILURE {
            @Override
            public boolean apply(SingleUpload input) {
                return input.getStatus() == UploadStatus.SUCCESS;
            }
        },

        /**
         * Removes all uploads
         */
        ALL {
            @Override
            public boolean apply(SingleUpload input) {
                return false;
            }
        };

        /**
         * Returns true to keep the upload, so ALL keeps none.
         */
        public abstract boolean apply(SingleUpload upload);
    }
}
