// Stand-in for ML Kit text recognition (com.google.mlkit:text-recognition), for builds and tests
// here: the real library is not served by any registry we can use. Only what the app calls; the
// recognizer hands on to Tesseract (the system's libtesseract with its English data, through the
// tess4j binding), and finds no text where Tesseract cannot be loaded.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.tess4j.ITessAPI.TessPageIteratorLevel;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.Word;

/** Finds the text in images. */
public class TextRecognizer implements Closeable {

    /** Where Debian's tesseract-ocr-eng puts the English data. */
    private static final String TESSDATA = "/usr/share/tesseract-ocr/5/tessdata";

    TextRecognizer() {
    }

    /** Completes with the blocks of text Tesseract reads in the image, each with its corners (clockwise from top left). */
    public Task<Text> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, width, height, pixels, 0, width);
        List<Text.TextBlock> blocks = new ArrayList<>();
        try {
            Tesseract tesseract = new Tesseract();
            tesseract.setDatapath(TESSDATA);
            tesseract.setLanguage("eng");
            for (Word word : tesseract.getWords(picture, TessPageIteratorLevel.RIL_BLOCK)) {
                Rectangle box = word.getBoundingBox();
                blocks.add(new Text.TextBlock(word.getText().trim(), new Point[] {new Point(box.x, box.y),
                    new Point(box.x + box.width, box.y), new Point(box.x + box.width, box.y + box.height), new Point(box.x, box.y + box.height)}));
            }
        } catch (LinkageError e) {
            // No libtesseract on this machine: no text is found.
        }
        return Tasks.forResult(new Text(blocks));
    }

    /** Tesseract is made anew for each image, so nothing is held between calls. */
    @Override
    public void close() {
    }
}
