// Stand-in for ML Kit text recognition (com.google.mlkit:text-recognition), for builds and tests
// here: the real library is not served by any registry we can use. Only what the app calls; the
// recognizer hands on to Tesseract (see TextRecognizer).
package com.google.mlkit.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** An image to analyse. */
public class InputImage {

    private final Bitmap bitmap;

    private InputImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Reads the image at the uri; throws IOException when it cannot be read or decoded. */
    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                throw new IOException("Cannot open " + uri);
            }
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap == null) {
                throw new IOException("Not an image: " + uri);
            }
            return new InputImage(bitmap);
        }
    }

    /** The decoded image. */
    public Bitmap getBitmapInternal() {
        return bitmap;
    }
}
