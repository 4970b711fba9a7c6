/*
 * Stages files chosen for instant upload in the app's external files directory.
 * copyToApplicationStorage streams a content uri into a file named by getUploadsToProcessFileName
 * and returns that file's uri, or absent on any failure.
 */
package nl.cyrolia.stack.android.instantupload;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import nl.cyrolia.stack.android.StackApplication;
import nl.cyrolia.stack.android.common.guava.Optional;
import nl.cyrolia.stack.android.util.CloseUtil;

import timber.log.Timber;

public final class InstantUploadFileUtils {
    public static final String INSTANT_UPLOAD_FILE_PREFIX = "__instantupload__";

    private InstantUploadFileUtils() {
    }

    /**
     * Prefixes the name and checks that the canonical result stays inside the storage directory.
     * For example, IMG_1.jpg maps to <dir>/__instantupload__IMG_1.jpg, while a/../../x resolves
     * outside the directory and throws IllegalArgumentException.
     */
    public static File getUploadsToProcessFileName(final String fileName) {
        final File base = new File(String.valueOf(getUploadFilesStorageLocation()));
        final File file = new File( getUploadFilesStorageLocation() + "/" + INSTANT_UPLOAD_FILE_PREFIX + fileName);
        try {
            final String basePath = base.getCanonicalPath();
            if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
                throw new IllegalArgumentException("Path outside of base directory: " + file.getPath());
            }
        } catch (final IOException e) {
            throw new IllegalArgumentException(e);
        }
        return file;
    }

    public static File getUploadFilesStorageLocation() {
        return StackApplication.Companion.getContext().getExternalFilesDir(null);
    }

    public static Optional<Uri> copyToApplicationStorage(Context context, String fileName, Uri uri) {
        InputStream input = null;
        OutputStream output = null;

        try {
            timber.log.Timber.d("Copy %s to application storage location", uri.toString());
            input = context.getContentResolver().openInputStream(uri);
            File fileLocation = getUploadsToProcessFileName(fileName);
            timber.log.Timber.d("Application storage location to copy file to upload to %s", fileLocation.toString());

            // FileOutputStream truncates a file already staged under the same name, so a repeated
            // copy replaces it.
            output = new FileOutputStream(fileLocation);

            final byte[] buffer = new byte[1024];
            int read;

            while ((read = input.read(buffer, 0, buffer.length)) >= 0) {
                output.write(buffer, 0, read);
            }

            timber.log.Timber.d("Copied " + fileName + " to " + fileLocation);
            output.flush();

            // The source uri is left in place and only the staged copy's uri is returned; an
            // escaping name or an unreadable source ends in the catch and yields absent.
            return Optional.of(Uri.fromFile(fileLocation));
        } catch (Exception e) {
            Timber.e(e, "Failed to copy %s to application storage location", uri.toString());
        } finally {
            CloseUtil.closeClosable(input);
            CloseUtil.closeClosable(output);
        }
        return Optional.absent();
    }
}
