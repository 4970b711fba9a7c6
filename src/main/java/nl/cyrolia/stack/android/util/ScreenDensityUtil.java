/*
 * Converts between density-independent pixels and screen pixels, and reads display size and
 * density from the context's current display metrics.
 */
package nl.cyrolia.stack.android.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class ScreenDensityUtil {

    public static final int HDPI = DisplayMetrics.DENSITY_HIGH;
    public static final int MDPI = DisplayMetrics.DENSITY_MEDIUM;
    public static final int LDPI = DisplayMetrics.DENSITY_LOW;

    private ScreenDensityUtil() {
        // Empty constructor to prevent this object from being instantiated
    }

    /**
     * The result is truncated toward zero: 16 dp at density 2.0 gives 32 px, and 5 dp at density
     * 1.5 gives 7.5, returned as 7.
     */
    public static int convertToPixels(float dips, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics());
    }

    /**
     * Divides by the density scale, so 48 px at density 3.0 gives 16.0 dp.
     */
    public static float convertToDPI(int pixels, Context context) {
        return pixels / context.getResources().getDisplayMetrics().density;
    }

    public static int getDensityDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getWidthOfDeviceInDp(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Truncates toward zero: 1080 px at density 2.625 is about 411.4 dp, returned as 411.
        return (int)(displayMetrics.widthPixels / displayMetrics.density);
    }

    public static int getWidthOfDeviceInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightOfDeviceInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
