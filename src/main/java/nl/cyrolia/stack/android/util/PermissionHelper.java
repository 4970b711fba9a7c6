/*
 * Checks runtime permissions for reading media, writing storage, recording audio and using the
 * camera. Each method is a plain granted-or-not test through ContextCompat and never asks the
 * user.
 */
package nl.cyrolia.stack.android.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public final class PermissionHelper {

    private PermissionHelper() {
        // Empty constructor
    }

    /**
     * From API 33 (TIRAMISU) storage reading is split into per-media permissions, so both image
     * and video read must be granted. Earlier versions check READ_EXTERNAL_STORAGE alone.
     */
    public static boolean hasReadExternalStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean rawImagesRead = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
            boolean rawVideoRead = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
            return rawImagesRead && rawVideoRead;
        } else {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE only, with no branch on the SDK version.
     */
    public static boolean hasReadExternalStorageWritePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasRecordAudioPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

}
