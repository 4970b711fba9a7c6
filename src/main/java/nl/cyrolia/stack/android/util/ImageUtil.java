package nl.cyrolia.stack.android.util;

import android.util.Size;

public final class ImageUtil {

    private ImageUtil() {
        // Empty constructor to prevent this object from being instantiated
    }

    /**
     * Fits an image of width x height into a box of maxWidth x maxHeight, keeping its aspect
     * ratio. An image that already fits keeps its size, e.g. 4000x3000 in 1404x2600 gives 1404x1053
     * and 800x600 stays 800x600. An unknown (zero or negative) size gives the box itself.
     */
    public static Size scaleImage(int width, int height, int maxWidth, int maxHeight) {
        if (width <= 0 || height <= 0) {
            return new Size(maxWidth, maxHeight);
        }
        if (width <= maxWidth && height <= maxHeight) {
            return new Size(width, height);
        }
        final double ratio = Math.min((double) maxWidth / width, (double) maxHeight / height);
        return new Size(
                Math.max(1, (int) Math.round(width * ratio)),
                Math.max(1, (int) Math.round(height * ratio)));
    }
}
