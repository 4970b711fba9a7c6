package nl.cyrolia.stack.android.camera

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.media.ExifInterface
import android.media.ImageReader
import android.os.Bundle
import android.util.Size
import android.view.SurfaceHolder
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.MainActivity
import nl.cyrolia.stack.android.common.extensions.viewBinding
import nl.cyrolia.stack.android.util.PermissionHelper
import nl.cyrolia.stack.databinding.FragmentCameraBinding
import timber.log.Timber

/**
 * In-app camera: shows the preview of the back camera (or the first camera there is) and takes a
 * picture with the capture button. The picture is saved as a JPEG with its EXIF orientation and
 * shown in the image preview screen.
 */
class CameraFragment : Fragment(R.layout.fragment_camera) {

    private val binding by viewBinding(FragmentCameraBinding::bind)

    private val cameraManager: CameraManager by lazy {
        requireContext().applicationContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    private lateinit var cameraId: String
    private lateinit var characteristics: CameraCharacteristics
    private lateinit var relativeOrientation: OrientationLiveData
    private var camera: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var imageReader: ImageReader? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val cameraIds = cameraManager.cameraIdList
        if (cameraIds.isEmpty() || !PermissionHelper.hasCameraPermission(context)) {
            Toast.makeText(context, R.string.no_camera_available, Toast.LENGTH_SHORT).show()
            parentFragmentManager.popBackStack()
            return
        }
        cameraId = cameraIds.firstOrNull {
            cameraManager.getCameraCharacteristics(it)
                .get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
        } ?: cameraIds.first()
        characteristics = cameraManager.getCameraCharacteristics(cameraId)

        // Observed so the orientation sensor is listened to while this screen is shown.
        relativeOrientation = OrientationLiveData(requireContext(), characteristics).apply {
            observe(viewLifecycleOwner) { }
        }

        binding.captureButton.setOnClickListener { takePicture() }

        binding.viewFinder.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                val previewSize = previewSize()
                binding.viewFinder.setAspectRatio(previewSize.width, previewSize.height)
                // Posted, so the camera opens once the view has its new size.
                binding.viewFinder.post { openCamera() }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

            override fun surfaceDestroyed(holder: SurfaceHolder) = Unit
        })
    }

    override fun onStop() {
        super.onStop()
        closeCamera()
    }

    override fun onDestroyView() {
        closeCamera()
        super.onDestroyView()
    }

    /**
     * The largest preview size not bigger than the screen, nor than 1080p, which every camera can
     * deliver to a preview surface.
     */
    private fun previewSize(): Size {
        val metrics = resources.displayMetrics
        val screen = SmartSize(metrics.widthPixels, metrics.heightPixels)
        val hd = SmartSize(1920, 1080)
        val maxSize = if (screen.long >= hd.long || screen.short >= hd.short) hd else screen
        val sizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
            .getOutputSizes(SurfaceHolder::class.java)
            .map { SmartSize(it.width, it.height) }
            .sortedByDescending { it.long * it.short }
        return (sizes.firstOrNull { it.long <= maxSize.long && it.short <= maxSize.short } ?: sizes.last()).size
    }

    @SuppressLint("MissingPermission")
    private fun openCamera() {
        if (view == null) {
            return
        }
        try {
            cameraManager.openCamera(cameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(device: CameraDevice) {
                    if (view == null || !lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        device.close()
                        return
                    }
                    camera = device
                    startPreview(device)
                }

                override fun onDisconnected(device: CameraDevice) {
                    device.close()
                    if (camera == device) camera = null
                }

                override fun onError(device: CameraDevice, error: Int) {
                    Timber.e("Camera %s error %d", device.id, error)
                    device.close()
                    if (camera == device) camera = null
                }
            }, null)
        } catch (exception: Exception) {
            Timber.e(exception, "Unable to open the camera")
            Toast.makeText(context, R.string.take_picture_error, Toast.LENGTH_SHORT).show()
        }
    }

    @Suppress("DEPRECATION")
    private fun startPreview(device: CameraDevice) {
        val pictureSize = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
            .getOutputSizes(ImageFormat.JPEG)
            .maxByOrNull { it.width * it.height }!!
        val reader = ImageReader.newInstance(pictureSize.width, pictureSize.height, ImageFormat.JPEG, 1)
        imageReader?.close()
        imageReader = reader
        val previewSurface = binding.viewFinder.holder.surface

        device.createCaptureSession(listOf(previewSurface, reader.surface), object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(captureSession: CameraCaptureSession) {
                session = captureSession
                val request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                    addTarget(previewSurface)
                }
                captureSession.setRepeatingRequest(request.build(), null, null)
            }

            override fun onConfigureFailed(captureSession: CameraCaptureSession) {
                Timber.e("Camera %s session configuration failed", device.id)
            }
        }, null)
    }

    private fun takePicture() {
        val device = camera ?: return
        val captureSession = session ?: return
        val reader = imageReader ?: return
        binding.captureButton.isEnabled = false

        // The rotation is read when the button is pressed.
        val rotation = relativeOrientation.value ?: 0
        val mirrored = characteristics.get(CameraCharacteristics.LENS_FACING) ==
                CameraCharacteristics.LENS_FACING_FRONT
        val exifOrientation = computeExifOrientation(rotation, mirrored)

        reader.setOnImageAvailableListener({ imageReader ->
            val image = imageReader.acquireNextImage()
            val buffer = image.planes[0].buffer
            val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
            image.close()
            savePicture(bytes, exifOrientation)
        }, null)

        val request = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
            addTarget(reader.surface)
        }
        captureSession.capture(request.build(), null, null)

        // A short white flash shows that the picture was taken.
        binding.overlay.setBackgroundColor(Color.WHITE)
        binding.overlay.postDelayed({ binding.overlay.setBackgroundColor(Color.TRANSPARENT) }, 50)
    }

    private fun savePicture(bytes: ByteArray, exifOrientation: Int) {
        val context = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            val file = withContext(Dispatchers.IO) {
                try {
                    TakeImageUtils.createImageFile(context)?.also { file ->
                        file.writeBytes(bytes)
                        ExifInterface(file.absolutePath).apply {
                            setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation.toString())
                            saveAttributes()
                        }
                    }
                } catch (exception: Exception) {
                    Timber.e(exception, "Unable to save the picture")
                    null
                }
            }
            binding.captureButton.isEnabled = true
            if (file == null) {
                Toast.makeText(context, R.string.take_picture_error, Toast.LENGTH_SHORT).show()
            } else {
                (activity as? MainActivity)?.navigateToImagePreview(file.absolutePath, exifOrientation)
            }
        }
    }

    private fun closeCamera() {
        session = null
        camera?.close()
        camera = null
        imageReader?.close()
        imageReader = null
    }

    companion object {
        fun newInstance(): CameraFragment = CameraFragment()
    }
}
