package nl.cyrolia.stack.android.camera

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.view.OrientationEventListener
import android.view.Surface
import androidx.lifecycle.LiveData

/**
 * A [LiveData] class that reacts to the device's orientation changes.
 * You can consider the rotation of the Android device as the position of a clock's hands.
 * The 0-degree represents the device at "12 o'clock" and a rotation of 90-degrees is equivalent to "3 o'clock".
 */
class OrientationLiveData(
    context: Context, characteristics: CameraCharacteristics
) : LiveData<Int>() {

    /** Used to listen to the device's orientation */
    private val listener = object : OrientationEventListener(context.applicationContext) {
        // Readings between 46 and 135 map to 1; 135 and 225 sit in two ranges, and the first match
        // wins, so they map to 1 and 2. Flat readings (-1) fall to 0.
        override fun onOrientationChanged(orientation: Int) {
            val surfaceRotation = when (orientation) {
                in 46..135 -> 1 // Rotation is 90 degrees
                in 135..225 -> 2 // Rotation is 180 degrees
                in 225..315 -> 3 // Rotation is 270 degrees
                else -> 0 // Rotation is 0 degrees
            }

            val relation = computeRelativeRotation(characteristics, surfaceRotation)

            // Posts only on change, so observers aren't notified for every small tilt.
            if (relation != value)
                postValue(relation)
        }
    }

    override fun onActive() {
        super.onActive()
        // The sensor is listened to only while there are active observers.
        listener.enable()
    }

    override fun onInactive() {
        super.onInactive()
        listener.disable()
    }

    companion object {
        @JvmStatic
        internal fun computeRelativeRotation(
            characteristics: CameraCharacteristics, surfaceRotation: Int
        ): Int {
            // Throws if the camera reports no sensor orientation.
            val sensorOrientationDegrees =
                characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!

            val sign: Int
            val deviceRotation: Int = when (surfaceRotation) {
                Surface.ROTATION_0 -> 0
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> 0
            }

            sign = when (characteristics.get(CameraCharacteristics.LENS_FACING)) {
                CameraCharacteristics.LENS_FACING_FRONT -> 1
                else -> -1
            }
            // Adding 360 keeps the result non-negative. With a back lens, sensor 90 and device
            // 270: (90 - 270 + 360) % 360 = 180.
            return (sensorOrientationDegrees - (deviceRotation * sign) + 360) % 360
        }
    }
}
