/*
 * Creates JPEG files in the app's external pictures directory, turns a picture's file path into a
 * content URI and passes it to the upload handler as a manual upload, and reports whether any
 * camera exists.
 */
package nl.cyrolia.stack.android.camera

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import nl.cyrolia.stack.android.StackApplication
import nl.cyrolia.stack.android.uploads.ManualUploadsHandler
import nl.cyrolia.stack.android.uploads.status.SingleUpload

/**
 * Utils to allow the creation of files where a taken picture can
 * live to be fetched by Android's Camera app.
 */
object TakeImageUtils {

    @Throws(IOException::class)
    fun createImageFile(context: Context): File? {
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.let {
            // Returns null when the external files directory is unavailable; createTempFile adds a
            // random part after the prefix, so two calls in the same second still get distinct
            // names.
            File.createTempFile(
                "STACK_JPEG_${timeStamp}_", ".jpg", it
            )
        }
    }

    fun uploadPicture(
        context: Context,
        path: String?,
        currentLevelParentId: String,
        manualUploadsHandler: ManualUploadsHandler
    ) {
        // A null or blank path ends the call without uploading.
        if (path.isNullOrBlank()) {
            return
        }

        // getUriForFile throws IllegalArgumentException when the file lies outside the provider's
        // configured paths.
        val uri: Uri = FileProvider.getUriForFile(
            context, "nl.cyrolia.stack.provider", File(path)
        )

        // The handler gets the application context, while the passed context only resolves the
        // URI.
        val appContext = StackApplication.context

        manualUploadsHandler.singleFileSelected(
            appContext,
            uri,
            null,
            currentLevelParentId,
            SingleUpload.Origin.MANUAL
        )
    }

    /**
     * A null context yields false.
     */
    fun hasCamera(context: Context?) = with(context?.packageManager) {
        this?.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) ?: false
    }
}
