/*
 * Displays a captured JPEG and lets the user discard it. The file path and orientation code arrive
 * in the fragment arguments, which createBundle or newInstance fill. onViewCreated reads them,
 * then loads and decodes the file bytes on the IO dispatcher and sets the bitmap on the main
 * thread. decodeBitmap first reads only the image bounds to set inSampleSize on the shared
 * bitmapOptions, then decodes the image and rotates it with the matrix from decodeExifOrientation.
 * The again button deletes the file in the background and pops this fragment off the back stack.
 */
package nl.cyrolia.stack.android.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.common.extensions.viewBinding
import nl.cyrolia.stack.databinding.FragmentCameraImageViewerBinding
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import kotlin.math.max

class CameraImageViewerFragment : Fragment(R.layout.fragment_camera_image_viewer) {

    private val binding by viewBinding(FragmentCameraImageViewerBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val imagePath = arguments?.getString(IMAGE_PATH_ARGUMENT)
        // getInt yields 0 for a missing key, so orientation is null only when arguments itself is
        // null.
        val orientation = arguments?.getInt(IMAGE_ORIENTATION_ARGUMENT)

        // Without both arguments the image is never loaded and the again button gets no listener.
        if (imagePath == null || orientation == null){
            return
        }

        lifecycleScope.launch {
            val image = withContext(Dispatchers.IO) {
                val inputBuffer = loadInputBuffer(imagePath)
                decodeBitmap(
                    inputBuffer, 0, inputBuffer.size,
                    decodeExifOrientation(orientation)
                )
            }

            // withContext resumes on the main dispatcher of lifecycleScope, so the view is touched
            // on the UI thread.
            binding.capturedIMage.setImageBitmap(image)
        }
        binding.again.setOnClickListener {
            deleteCapturedImage(imagePath)
            parentFragmentManager.popBackStack()
        }
    }


    private fun deleteCapturedImage(path: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // A failed delete is ignored, and File.delete reports false rather than throwing
                // when the file is missing.
                File(path).delete()
            } catch (e: Exception) {
            }

        }
    }

    /** Load JPEG image from disk as a byte array */
    private fun loadInputBuffer(jpegFilePath: String): ByteArray {
        val file = File(jpegFilePath)
        val inputStream = BufferedInputStream(FileInputStream(file))
        val buffer = ByteArray(inputStream.available())
        inputStream.read(buffer)
        inputStream.close()
        return buffer
    }

    /** Decode input buffer as [Bitmap] and rotate as necessary */
    private fun decodeBitmap(
        buffer: ByteArray,
        start: Int,
        length: Int,
        bitmapTransformation: Matrix
    ): Bitmap {
        // Read image bounds first so the sample size reflects the actual image dimensions
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds set, this call fills outWidth and outHeight without allocating
        // pixels.
        BitmapFactory.decodeByteArray(buffer, start, length, bounds)
        val largestSide = max(bounds.outHeight, bounds.outWidth)
        // Example: a 4000x3000 image gives 4000 / 1024 + 1 = 4 and decodes to about 1000x750,
        // while a largest side of exactly 1024 keeps sample size 1. The value is written into the
        // shared bitmapOptions, so each decode overwrites the previous setting.
        bitmapOptions.inSampleSize =
            if (largestSide > DOWNSAMPLE_SIZE) largestSide / DOWNSAMPLE_SIZE + 1 else 1

        // Load bitmap from given buffer
        val bitmap = BitmapFactory.decodeByteArray(buffer, start, length, bitmapOptions)

        // Transform bitmap orientation using provided matrix
        return Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.width, bitmap.height, bitmapTransformation, true
        )
    }

    /** [BitmapFactory.decodeByteArray] options to avoid memory exceptions */
    private val bitmapOptions = BitmapFactory.Options().apply {
        inJustDecodeBounds = false
        // Keep Bitmaps at less than 1 MP
        if (max(outHeight, outWidth) > DOWNSAMPLE_SIZE) {
            val scaleFactorX = outWidth / DOWNSAMPLE_SIZE + 1
            val scaleFactorY = outHeight / DOWNSAMPLE_SIZE + 1
            inSampleSize = max(scaleFactorX, scaleFactorY)
        }
    }

    companion object {

        /** Maximum size of [Bitmap] decoded */
        private const val DOWNSAMPLE_SIZE: Int = 1024

        /**
         * These keys are shared by createBundle and onViewCreated, so both must use the same
         * constants.
         */
        const val IMAGE_PATH_ARGUMENT = "argImagePath"
        const val IMAGE_ORIENTATION_ARGUMENT = "argOrientation"

        fun newInstance(path: String, orientation: Int): CameraImageViewerFragment {
            return CameraImageViewerFragment().apply {
                arguments = createBundle(path, orientation)
            }
        }

        fun createBundle(path: String, orientation: Int): Bundle {
            return Bundle().apply {
                putString(IMAGE_PATH_ARGUMENT, path)
                putInt(IMAGE_ORIENTATION_ARGUMENT, orientation)
            }
        }
    }
}
