/*
 * Turns recognized text blocks into a one-page 595 by 842 point PDF that roughly keeps each
 * block's position, saves it in the public Documents folder and hands it to the manual upload
 * handler. pdfCreatorText finds the bounding box of all block corners on the IO dispatcher and
 * shifts the blocks so the box starts at zero. writeTextToPDF then scales them onto the page, and
 * savePdf writes the file and queues the upload. The scope runs on the main dispatcher with a
 * supervisor job, so one failed generation does not cancel later ones. Its handler logs each error
 * and shows a failure toast.
 */
package nl.cyrolia.stack.android.documentscanner

import android.graphics.Point
import android.graphics.pdf.PdfDocument
import android.os.Environment
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.widget.Toast
import androidx.core.content.FileProvider
import com.google.mlkit.vision.text.Text
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.min
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.StackApplication
import nl.cyrolia.stack.android.uploads.ManualUploadsHandler
import nl.cyrolia.stack.android.uploads.status.SingleUpload
import timber.log.Timber

class PdfConverter(
    private val manualUploadsHandler: ManualUploadsHandler,
) {

    private val scope: CoroutineScope = CoroutineScope(
        CoroutineName("PDF-Generation") + Dispatchers.Main + SupervisorJob() + CoroutineExceptionHandler { _, e ->
            Timber.e(e)
            Toast.makeText(
                StackApplication.context,
                StackApplication.context.getString(R.string.document_scanner_pdf_fail),
                Toast.LENGTH_LONG
            ).show()
        }
    )

    // create the pdf document text
    fun pdfCreatorText(
        visionText: Text,
        currentLevelParentId: String,
    ) {
        scope.launch {
            withContext(Dispatchers.IO) {
                // Initialize the minimum values very large and the maximum values very small
                var minX = Int.MAX_VALUE
                var minY = Int.MAX_VALUE
                var maxX = Int.MIN_VALUE
                var maxY = Int.MIN_VALUE

                val blocks = visionText.textBlocks
                val blocksList: MutableList<Block> = ArrayList()
                for (block in blocks) {
                    val blockText = block.text
                    val blockCornerPoints = block.cornerPoints
                    // The corner array is asserted non-null, so a block without corners throws and
                    // ends in the failure toast. Null entries inside the array are dropped.
                    val points = blockCornerPoints!!.filterNotNull()
                    blocksList.add(Block(blockText, points))

                    // Update the min and max values based on the points in the current block
                    for (point in points) {
                        if (point.x < minX) {
                            minX = point.x
                        }
                        if (point.y < minY) {
                            minY = point.y
                        }
                        if (point.x > maxX) {
                            maxX = point.x
                        }
                        if (point.y > maxY) {
                            maxY = point.y
                        }
                    }
                }
                // Passing false selects the plain scan file name rather than the image variant.
                val pdfFilePath = createFilePath(false)
                // Example: corners spanning x 40 to 440 and y 100 to 900 give a size of 400 by
                // 800. With no blocks the extremes are never updated, both subtractions wrap
                // around to 1, and a blank page is still written.
                val maxOriginSize = Point(maxX - minX, maxY - minY)

                // Subtracting the minimums moves the top-left of the bounding box to 0,0. With the
                // numbers above, a corner at (140, 300) becomes (100, 200).
                val shiftedBlocks = blocksList.map { b -> Block(b.text, b.cornerPoints.map { p -> Point(p.x - minX, p.y - minY) }) }
                writeTextToPDF(pdfFilePath, shiftedBlocks, maxOriginSize, currentLevelParentId)
            }
            // This runs after the IO block returns, back on the main dispatcher, so the toast is
            // shown on the main thread and only after the upload call has been made.
            Toast.makeText(
                StackApplication.context,
                StackApplication.context.getString(R.string.documentscanner_succes_message),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    // Write text to PDF
    fun writeTextToPDF(
        pdfFilePath: String,
        blocksList: List<Block>,
        maxOriginSize: Point,
        currentLevelParentId: String,
    ) {

        val document = PdfDocument()
        val pageInfo = PdfDocument.PageInfo.Builder(595, 842, 1).create()
        val page = document.startPage(pageInfo)

        val canvas = page.canvas

        // Create a TextPaint object to control the font size and style
        val textPaint = TextPaint()
        textPaint.textSize = 11f // Adjust the font size here

        val pdfMaxWidth = 595f
        val pdfMaxHeight = 842f

        // Taking the smaller ratio keeps the aspect ratio and fits the whole box on the page. A
        // 400 by 800 box gives scaleX of about 1.49 and scaleY of about 1.05, so every position is
        // multiplied by 1.05.
        val scaleX = pdfMaxWidth / maxOriginSize.x
        val scaleY = pdfMaxHeight / maxOriginSize.y
        val scale = min(scaleX, scaleY)

        // Only each block's anchor position is scaled. The text keeps its size of 11 and wraps at
        // the full canvas width, measured from that anchor.
        for (i in blocksList) {
            if (i.cornerPoints.isNotEmpty()) {
                // Scale the position of the text block according to the maxOriginSize and the PDF page size
                val x = i.cornerPoints[0].x
                val y = i.cornerPoints[0].y

                val scaledX = x * scale
                val scaledY = y * scale

                // Create a StaticLayout object to manage the text layout
                val staticLayout = StaticLayout(i.text, textPaint, canvas.width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)

                // Save the current canvas state
                canvas.save()

                // Translate the canvas to the desired position
                canvas.translate(scaledX.toFloat(), scaledY.toFloat())

                // Draw the layout on the canvas
                staticLayout.draw(canvas)

                // Restore the canvas state
                canvas.restore()
            }
        }
        // The page has to be finished before the document is written out in savePdf.
        document.finishPage(page)

        savePdf(pdfFilePath, document, currentLevelParentId)
    }

    private fun savePdf(pdfFilePath: String, document: PdfDocument, currentLevelParentId: String) {
        // Write the document content
        val file = File(pdfFilePath)
        // The document is closed even if writing fails. Any exception still propagates up to the
        // coroutine's handler, and in that case no upload is queued.
        try {
            FileOutputStream(file).use { fileOutputStream ->
                document.writeTo(fileOutputStream)
            }
        } finally {
            document.close()
        }

        // The file is turned into a content URI through the FileProvider authority, so the upload
        // handler receives a URI rather than a raw path.
        val pdfFileUri = FileProvider.getUriForFile(StackApplication.context, "nl.cyrolia.stack.provider", file)

        manualUploadsHandler.singleFileSelected(
            StackApplication.context,
            pdfFileUri,
            null,
            currentLevelParentId,
            SingleUpload.Origin.MANUAL
        )
    }

    /**
     * Builds an absolute path in the public Documents directory, named with a 14-digit timestamp
     * accurate to the second. isImage changes only the name prefix, and both variants end in .pdf.
     * Two calls within the same second produce the same path.
     */
    fun createFilePath(isImage: Boolean): String {
        // create filename with current date and time
        val timestamp = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
        val fileName = if (isImage) {
            String.format("/STACK-scan-image-%s.pdf", timestamp)
        } else {
            String.format("/STACK-scan-%s.pdf", timestamp)
        }
        // create the filepath with the filename
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
        return storageDir.toString() + fileName
    }

    /**
     * Holds one block's text and its corner points, before shifting in pdfCreatorText and after
     * shifting for writeTextToPDF.
     */
    data class Block(
        val text: String,
        val cornerPoints: List<Point>
    )
}
