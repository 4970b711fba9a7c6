/*
 * Runs on-device Latin text recognition over one image and passes the recognized text, with the
 * parent id of the current level, to the PdfConverter. If recognition fails, a no-text toast is
 * shown. A fresh recognizer client is created for each call and closed once the task completes,
 * whether it succeeded or failed.
 */
package nl.cyrolia.stack.android.documentscanner

import android.widget.Toast
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.StackApplication
import timber.log.Timber

class ImageAnalyzer(
    private val pdfConverter: PdfConverter,
) {

    fun analyze(image: InputImage,currentLevelParentId: String) {
        val option = TextRecognizerOptions.DEFAULT_OPTIONS
        val client = TextRecognition.getClient(option)
        client.process(image)
            .addOnSuccessListener { visionText ->
                try {
                    // pdfCreatorText only launches a coroutine, so this catch sees only errors
                    // raised before the launch. Failures during PDF generation reach the
                    // converter's own exception handler instead.
                    pdfConverter.pdfCreatorText(visionText,currentLevelParentId)
                } catch (e: Exception) {
                    Timber.e(e)
                    Toast.makeText(
                        StackApplication.context,
                        StackApplication.context.getString(R.string.document_scanner_pdf_fail),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            .addOnFailureListener {
                Toast.makeText(
                    StackApplication.context,
                    StackApplication.context.getString(R.string.document_scanner_no_text),
                    Toast.LENGTH_LONG
                ).show()
            }
            .addOnCompleteListener {
                client.close()
            }
    }

}
