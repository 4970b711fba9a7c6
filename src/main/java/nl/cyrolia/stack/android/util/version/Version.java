package nl.cyrolia.stack.android.util.version;

import android.os.Build;

/**
 * Which Android release the device runs.
 */
public final class Version {

    private Version() {
        // Empty constructor to prevent this object from being instantiated
    }

    public static boolean isMarshmallowOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isTiramisuOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
