/*
 * One numbered chunk of a chunked upload, holding its own upload id, an optional local file and a
 * status. The owning SingleUpload sets chunkSize through addPart. The byte range follows from
 * number and chunkSize: the part starts at number × chunkSize and covers at most chunkSize bytes,
 * so part 0 starts at the beginning of the file.
 */
package nl.cyrolia.stack.android.uploads.status;

import java.io.File;
import java.io.Serializable;

public final class SingleUploadPart implements Serializable {

    private static final long serialVersionUID = -876709386602365656L;

    private final long number;
    private final String uploadId;
    private String name;
    /**
     * Null until set; SingleUpload.resetUpload sets it back to null.
     */
    private UploadStatus status;
    private File file;
    private long chunkSize;

    public SingleUploadPart(long number, String name, File file, String uploadId) {
        this.number = number;
        this.name = name;
        this.file = file;
        this.uploadId = uploadId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UploadStatus getStatus() {
        return status;
    }

    public void setStatus(UploadStatus status) {
        this.status = status;
    }

    public long getNumber() {
        return number;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getUploadId() {
        return uploadId;
    }

    public long getOffset() {
        // For example, part 2 with chunk size 10 starts at byte 20. Before a chunk size is set,
        // every offset is 0.
        return number * chunkSize;
    }

    public void setChunkSize(long chunkSize) {
        this.chunkSize = chunkSize;
    }

    public long getNumBytesToRead(long fileSize) {
        // Only the last part can be shorter. For a 25-byte file with chunk size 10, part 1 reads
        // 10 bytes and part 2 reads min(5, 10) = 5. The result goes negative for a part that
        // starts past fileSize.
        return Math.min(fileSize - number * chunkSize, chunkSize);
    }

    @Override
    public String toString() {
        return "SingleUploadPart{" +
                "number=" + number +
                ", uploadId='" + uploadId + '\'' +
                ", status=" + status +
                '}';
    }
}
