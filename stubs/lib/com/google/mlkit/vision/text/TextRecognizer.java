// Stand-in for ML Kit text recognition (com.google.mlkit:text-recognition), for builds and tests
// here: the real library is not served by any registry we can use. Only what the app calls; the
// recognizer finds no text.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.Collections;

/** Finds the text in images. */
public class TextRecognizer {

    TextRecognizer() {
    }

    /** Completes at once with no text found. */
    public Task<Text> process(InputImage image) {
        return Tasks.forResult(new Text(Collections.<Text.TextBlock>emptyList()));
    }
}
