// Stand-in for ML Kit text recognition (com.google.mlkit:text-recognition), for builds and tests
// here: the real library is not served by any registry we can use. Only what the app calls; the
// recognizer hands on to Tesseract (see TextRecognizer).
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

/** Hands out text recognizers. */
public final class TextRecognition {

    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer();
    }
}
