// Stand-in for ML Kit text recognition (com.google.mlkit:text-recognition), for builds and tests
// here: the real library is not served by any registry we can use. Only what the app calls; the
// recognizer hands on to Tesseract (see TextRecognizer).
package com.google.mlkit.vision.text;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The text found in an image, as blocks. */
public class Text {

    private final List<TextBlock> textBlocks;

    public Text(List<TextBlock> textBlocks) {
        this.textBlocks = Collections.unmodifiableList(new ArrayList<>(textBlocks));
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    /** A block of text and the corners of its place in the image. */
    public static class TextBlock {

        private final String text;
        private final Point[] cornerPoints;

        public TextBlock(String text, Point[] cornerPoints) {
            this.text = text;
            this.cornerPoints = cornerPoints;
        }

        public String getText() {
            return text;
        }

        public Point[] getCornerPoints() {
            return cornerPoints;
        }
    }
}
