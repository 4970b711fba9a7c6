/*
 * A serializable record of one queued upload: its identity, target parent, source Uri, size and
 * status, plus an ordered list of SingleUploadPart when the upload is chunked. An upload counts as
 * chunked exactly when it holds at least one part. Each part takes the shared chunkSize when it is
 * added, and the cursor currentPartIndex moves through the parts as markCurrentPartAs records each
 * outcome. For chunked uploads, progress, bytes read, completion and the resume decision all come
 * from part statuses; otherwise they come from the upload's own status and its transient progress.
 * update copies a newer upload state onto this instance.
 */
package nl.cyrolia.stack.android.uploads.status;

import android.net.Uri;

import hirondelle.date4j.DateTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import nl.cyrolia.stack.android.common.functional.FArrayList;
import nl.cyrolia.stack.android.common.guava.Strings;
import nl.cyrolia.stack.android.instantupload.Media;
import nl.cyrolia.stack.android.uploads.HeaderUtil;

/**
 * Represents one upload with a unique id.
 */
public final class SingleUpload implements Serializable {

    /**
     * Progress is a percentage, and getProgress caps it at this value.
     */
    public static final int MAX_UPLOAD_PROGRESS = 100;

    /**
     * Both SUCCESS and FAILED count as finished, so a non-chunked upload in either status reports
     * full progress.
     */
    private static final Set<UploadStatus> COMPLETE_STATUS = EnumSet
            .of(UploadStatus.SUCCESS, UploadStatus.FAILED);

    private static final long serialVersionUID = -189154433422340281L;
    /**
     * Order matters: shouldResume checks the first element, and currentPartIndex indexes into this
     * list. getParts hands out this same list.
     */
    private final List<SingleUploadPart> parts = new ArrayList<>(10);
    /**
     * Defaults to true; UploadStatus.FAILED reads it to choose between the normal and the error
     * progress drawable.
     */
    private boolean recoverableError = true;
    /**
     * Stays 0 unless createChunked sets it; it scales part offsets and getNumBytesRead.
     */
    private long chunkSize;
    private boolean deleteSource;
    /**
     * Index of the part to upload next. Every read and every advance clamps it to the last index
     * of parts.
     */
    private int currentPartIndex;
    /**
     * Session id used to resume an upload.
     */
    private String uploadSessionId;
    private String id;
    private String uploadId;
    private String mime;
    private String parentId;
    private String name;
    private Origin origin;
    private Uri location;
    private UploadStatus status;
    private long size;
    private Media media;
    /**
     * Time added to the upload list.
     */
    private DateTime added;
    /**
     * Creation time of this upload in milliseconds.
     */
    private long modified;
    /**
     * -1 means no progress has been reported yet. Because the field is transient, Java
     * serialization leaves it out.
     */
    private transient int progress = -1;

    /**
     * Used by createChunked and by Gson.
     */
    private SingleUpload() {

    }

    /**
     * Starts with no parts, chunkSize 0 and status ADDED, and stamps modified with the current
     * time. A null name is treated as empty before HeaderUtil makes it safe.
     */
    public SingleUpload(String id, String uploadId, String name, long size, String mime, Uri location,
                        String parentId, Media media, DateTime added, Origin origin) {
        this.id = id;
        this.uploadId = uploadId;
        this.name = HeaderUtil.INSTANCE.createSafeFileName(Strings.nullToEmpty(name));
        this.size = size;
        this.mime = mime;
        this.location = location;
        this.media = media;
        // Current wall-clock time in milliseconds, using the default time zone for both the
        // reading and the conversion.
        this.modified = DateTime.now(TimeZone.getDefault()).getMilliseconds(TimeZone.getDefault());
        this.parentId = parentId;
        this.origin = origin;
        this.status = UploadStatus.ADDED;
        this.added = added;
        this.deleteSource = false;
    }

    /**
     * Creates a single upload in a chunked fashion.
     * The given id is used as both the id and the upload id.
     *
     * @param id       Id of the upload
     * @param name     Name of the file
     * @param size     Size of the file
     * @param parentId Id of the parent
     * @param partSize Size of each chunk
     * @return The single upload in a chunked fashion
     */
    public static SingleUpload createChunked(String id,
                                             String name,
                                             long size,
                                             String parentId,
                                             int partSize,
                                             Uri location,
                                             Origin origin,
                                             DateTime added,
                                             Media media,
                                             boolean deleteSource) {
        // Unlike the public constructor, this leaves mime unset and modified at 0, and it stores
        // the same id as both id and uploadId.
        SingleUpload singleUpload = new SingleUpload();
        singleUpload.id = id;
        singleUpload.uploadId = id;
        singleUpload.name = HeaderUtil.INSTANCE.createSafeFileName(Strings.nullToEmpty(name));
        singleUpload.size = size;
        singleUpload.parentId = parentId;
        singleUpload.chunkSize = partSize;
        singleUpload.location = location;
        singleUpload.origin = origin;
        singleUpload.status = UploadStatus.ADDED;
        singleUpload.added = added;
        singleUpload.media = media;
        singleUpload.deleteSource = deleteSource;
        return singleUpload;
    }

    public boolean isOlderThan(DateTime dateTime, long secondsBefore) {
        // Counts seconds from added forward to dateTime. For example, added at 10:00:00 and
        // dateTime at 10:05:00 give 300, so with secondsBefore 300 the result is true.
        return added.numSecondsFrom(dateTime) >= secondsBefore;
    }

    public boolean isDeleteSource() {
        return deleteSource;
    }

    public DateTime getAdded() {
        return added;
    }

    public Origin getOrigin() {
        // When no origin was stored, media decides: an upload with media reports INSTANT_UPLOAD,
        // one without reports MANUAL.
        if (origin == null) {
            return (media == null ? Origin.MANUAL : Origin.INSTANT_UPLOAD);
        }
        return origin;
    }

    public String getId() {
        return Strings.nullToEmpty(id);
    }

    public boolean areAllPartsSuccessfullyUploaded() {
        // Without parts, only the upload's own status counts. With parts, the loop stops at the
        // first part whose status is not SUCCESS, including null after resetUpload.
        if (!isChunkedUpload()) {
            return Objects.equals(status, UploadStatus.SUCCESS);
        }
        boolean success = true;
        for (SingleUploadPart part : parts) {
            success = success && Objects.equals(part.getStatus(), UploadStatus.SUCCESS);
            if (!success) {
                return false;
            }
        }
        return true;
    }

    /**
     * Chunking is decided by whether parts exist, not by chunkSize; an upload built by
     * createChunked counts as non-chunked until its first addPart.
     */
    public boolean isChunkedUpload() {
        return !parts.isEmpty();
    }

    public long getChunkSize() {
        return chunkSize;
    }

    public void addPart(SingleUploadPart singleUploadPart) {
        // Null is ignored. Each added part takes this upload's chunk size, which its offset and
        // byte count rely on.
        if (singleUploadPart != null) {
            singleUploadPart.setChunkSize(chunkSize);
            parts.add(singleUploadPart);
        }
    }

    public boolean shouldResume() {
        // Requires an active or waiting status and a first part that already succeeded. For
        // example, PAUSED with parts [SUCCESS, null] gives true, while FAILED gives false whatever
        // the parts hold.
        return (status == UploadStatus.ADDED || status == UploadStatus.IN_PROGRESS || status == UploadStatus.PAUSED)
                && !parts.isEmpty()
                && parts.get(0).getStatus() == UploadStatus.SUCCESS;
    }

    public List<SingleUploadPart> getParts() {
        return parts;
    }

    public boolean isInstantUpload() {
        // Reads the field directly, without the media fallback used by getOrigin, so a null origin
        // gives false here.
        return Objects.equals(origin, Origin.INSTANT_UPLOAD);
    }

    public boolean doesPartExistsWithUploadId(String uploadId) {
        // Gives false for a null or empty id or when there are no parts; otherwise true when any
        // part carries exactly this upload id.
        if (!Strings.isNullOrEmpty(uploadId) && isChunkedUpload()) {
            return new FArrayList<>(parts).find(part -> uploadId.equals(part.getUploadId())).isPresent();
        }
        return false;
    }

    public String getUploadId() {
        return Strings.nullToEmpty(uploadId);
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getName() {
        return Strings.nullToEmpty(name);
    }

    public long getSize() {
        return size;
    }

    public long getModified() {
        return modified;
    }

    public Uri getLocation() {
        return location;
    }

    public int getProgress() {
        // Without parts, finished statuses report 100; otherwise the transient progress is
        // reported, which may still be -1.
        if (!isChunkedUpload()) {
            return Math.min(MAX_UPLOAD_PROGRESS, (COMPLETE_STATUS.contains(status) ? MAX_UPLOAD_PROGRESS : progress));
        }
        int succeededParts = new FArrayList<>(parts)
                .filter(part -> part.getStatus() == UploadStatus.SUCCESS)
                .size();
        if (succeededParts == 0) {
            return 0;
        }
        // Percentage of succeeded parts, rounded. For example, 3 of 8 parts gives 100f / 8 * 3 =
        // 37.5, which rounds to 38.
        return Math.min(MAX_UPLOAD_PROGRESS, Math.round(100f / parts.size() * succeededParts));
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isFailed() {
        return status == UploadStatus.FAILED;
    }

    public boolean isPaused() {
        return status == UploadStatus.PAUSED;
    }

    public String getParentId() {
        return parentId;
    }

    public Media getMedia() {
        return media;
    }

    /**
     * Package-private, so only code in this package can move the cursor directly.
     */
    void setCurrentPartIndex(int currentPartIndex) {
        this.currentPartIndex = currentPartIndex;
    }

    public SingleUploadPart getNextPartToUpload() {
        // Requires at least one part: with an empty list the index becomes -1 and get throws. Once
        // the last part has succeeded, the clamp keeps returning that last part.
        return parts.get(Math.min(currentPartIndex, parts.size() - 1));
    }

    @Override
    public String toString() {
        return "SingleUpload{" +
                "uploadId='" + uploadId + '\'' +
                "added=" + added +
                "sessionId=" + uploadSessionId +
                "name=" + name +
                "status=" + status +
                '}';
    }

    void markCurrentPartAs(UploadStatus uploadStatus) {
        // Marks the part under the cursor. Only SUCCESS advances the cursor, still clamped; with 3
        // parts and index 2 it stays at 2. Any other status leaves the cursor, so
        // getNextPartToUpload returns the same part again.
        SingleUploadPart nextPartToUpload = parts.get(Math.min(currentPartIndex, parts.size() - 1));
        nextPartToUpload.setStatus(uploadStatus);
        if (uploadStatus == UploadStatus.SUCCESS) {
            currentPartIndex = Math.min(currentPartIndex + 1, parts.size() - 1);
        }
    }

    /**
     * Update this object with the information from the other object.
     *
     * @param other Other {@link SingleUpload} object.
     */
    public void update(SingleUpload other) {
        // Copies status, session id, cursor and parts, and keeps this upload's identity, name,
        // size, location, added time and progress. The two uploads then share the same
        // SingleUploadPart instances, so a later status change on one part shows in both. A null
        // status in other arrives here as UNKNOWN.
        this.status = other.getStatus();
        this.uploadSessionId = other.getUploadSessionId();
        this.currentPartIndex = other.currentPartIndex;
        this.parts.clear();
        this.parts.addAll(other.parts);
    }

    public UploadStatus getStatus() {
        // A missing status is reported as UNKNOWN rather than null.
        return status == null ? UploadStatus.UNKNOWN : status;
    }

    public void setStatus(UploadStatus status) {
        this.status = status;
    }


    public boolean isRecoverableError() {
        return recoverableError;
    }

    public void setRecoverableError(boolean recoverableError) {
        this.recoverableError = recoverableError;
    }

    public String getUploadSessionId() {
        return uploadSessionId;
    }

    @SuppressWarnings("WeakerAccess")
    public SingleUpload setUploadSessionId(String value) {
        this.uploadSessionId = value;
        return this;
    }

    public void resetUpload() {
        // Clears every part status to null, so afterwards a chunked upload reports 0 progress and
        // shouldResume gives false. uploadSessionId and the transient progress are left as they
        // were.
        if (parts != null) {
            for (SingleUploadPart part : parts) {
                part.setStatus(null);
            }
        }
        this.status = UploadStatus.ADDED;
        this.added = DateTime.now(TimeZone.getDefault());
        currentPartIndex = 0;
    }

    public void markAllPartsAsSuccess() {
        if (parts != null) {
            // Only the parts change; the upload's own status and the cursor stay as they are.
            for (SingleUploadPart part : parts) {
                part.setStatus(UploadStatus.SUCCESS);
            }
        }
    }

    public long getNumBytesRead() {
        // Counts every succeeded part as a full chunk; for example, chunk size 10 with 2 succeeded
        // parts gives 20.
        return chunkSize * new FArrayList<>(parts)
                .filter(part -> part.getStatus() == UploadStatus.SUCCESS)
                .size();
    }

    public boolean isInProgress() {
        return status == UploadStatus.IN_PROGRESS;
    }

    /**
     * How the upload was started; getOrigin infers it when it was not stored.
     */
    public enum Origin {
        MANUAL,
        INSTANT_UPLOAD
    }
}
