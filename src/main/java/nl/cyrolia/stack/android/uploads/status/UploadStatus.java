/*
 * The states an upload can be in, each with a text code and its own choice of progress drawable.
 * fromCode maps a code back to its constant without regard to case, and gives UNKNOWN for
 * unmatched or null input. Only FAILED looks at the upload when picking a drawable. ADDED and
 * SUCCESS share the success background, and the remaining constants use the plain background.
 */
package nl.cyrolia.stack.android.uploads.status;

import nl.cyrolia.stack.R;

public enum UploadStatus {
    ADDED("added") {
        @Override
        public int getProgressDrawable(SingleUpload singleUpload) {
            return R.drawable.progress_success_background;
        }
    },
    SUCCESS("success") {
        @Override
        public int getProgressDrawable(SingleUpload singleUpload) {
            return R.drawable.progress_success_background;
        }
    },
    FAILED("failed") {
        @Override
        public int getProgressDrawable(SingleUpload singleUpload) {
            // recoverableError defaults to true in SingleUpload, so a failed upload uses the plain
            // background unless it has been marked unrecoverable.
            return singleUpload.isRecoverableError() ? R.drawable.progress_background : R.drawable.progress_background_error;
        }
    },
    IN_PROGRESS("inProgress") {
        @Override
        public int getProgressDrawable(SingleUpload singleUpload) {
            return R.drawable.progress_background;
        }
    },
    UNKNOWN("unknown") {
        @Override
        public int getProgressDrawable(SingleUpload singleUpload) {
            return R.drawable.progress_background;
        }
    },
    CANCELLED("cancelled") {
        @Override
        public int getProgressDrawable(SingleUpload singleUpload) {
            return R.drawable.progress_background;
        }
    },
    PAUSED("paused") {
        @Override
        public int getProgressDrawable(SingleUpload singleUpload) {
            return R.drawable.progress_background;
        }
    },
    DELETED("deleted") {
        @Override
        public int getProgressDrawable(SingleUpload singleUpload) {
            return R.drawable.progress_background;
        }
    };

    private final String code;

    UploadStatus(String code) {
        this.code = code;
    }

    public static UploadStatus fromCode(String code) {
        for (UploadStatus status : values()) {
            // Matching ignores case: "INPROGRESS" matches IN_PROGRESS through "inProgress", while
            // "in_progress" matches nothing and yields UNKNOWN. A null code never matches.
            if (status.code.equalsIgnoreCase(code)) {
                return status;
            }
        }

        return UNKNOWN;
    }

    public String getCode() {
        return code;
    }

    /**
     * Abstract, so any new constant must supply its own body with a drawable choice.
     */
    public abstract int getProgressDrawable(SingleUpload singleUpload);
}
