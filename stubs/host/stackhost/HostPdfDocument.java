// Stand-in of the host's PDF writer behind android.graphics.pdf.PdfDocument (native in Android;
// Robolectric has none, so every document counts as closed): each page is kept with its size and
// writeTo writes a valid PDF of that many pages of those sizes, with the text drawn on each page's
// canvas in 11-point Helvetica, line under line from the top left (Robolectric's canvas records
// what text was drawn, not where the canvas was moved to, nor its size); other drawing is not rendered.
package stackhost;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(PdfDocument.class)
public class HostPdfDocument {

    private static final AtomicLong nextDocument = new AtomicLong(1);
    private static final Map<Long, List<int[]>> pageSizes = new ConcurrentHashMap<>();

    @RealObject
    private PdfDocument document;
    /** Each finished page's content stream: the text drawn on it. */
    private final List<String> pageTexts = new ArrayList<>();

    /** The page's canvas is as large as the page (Robolectric's canvas takes its bounds from its bitmap). */
    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        PdfDocument.Page page = reflector(Real.class, document).startPage(info);
        ReflectionHelpers.setField(Shadow.extract(page.getCanvas()), "targetBitmap",
            Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888));
        return page;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        ShadowCanvas canvas = Shadow.extract(page.getCanvas());
        StringBuilder text = new StringBuilder();
        float y = page.getInfo().getPageHeight();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent drawn = canvas.getDrawnTextEvent(i);
            y -= 14;
            text.append(String.format(Locale.ROOT, "BT /F1 11 Tf %.1f %.1f Td (%s) Tj ET\n", drawn.x, y,
                drawn.text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")));
        }
        pageTexts.add(text.toString());
        reflector(Real.class, document).finishPage(page);
    }

    @Implementation
    protected long nativeCreateDocument() {
        long document = nextDocument.getAndIncrement();
        pageSizes.put(document, new ArrayList<>());
        return document;
    }

    @Implementation
    protected static long nativeStartPage(long document, int pageWidth, int pageHeight,
                                          int contentLeft, int contentTop, int contentRight, int contentBottom) {
        pageSizes.get(document).add(new int[] {pageWidth, pageHeight});
        return document;
    }

    @Implementation
    protected void nativeFinishPage(long document) {
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        List<int[]> pages = pageSizes.get(document);
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(3 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.size() + " >>");
        for (int i = 0; i < pages.size(); i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pages.get(i)[0] + " " + pages.get(i)[1]
                + "] /Resources << /Font << /F1 << /Type /Font /Subtype /Type1 /BaseFont /Helvetica >> >> >> /Contents " + (4 + 2 * i) + " 0 R >>");
            byte[] content = pageTexts.get(i).getBytes(StandardCharsets.ISO_8859_1);
            objects.add("<< /Length " + content.length + " >>\nstream\n" + pageTexts.get(i) + "endstream");
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        write(pdf, "%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.size());
            write(pdf, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = pdf.size();
        write(pdf, "xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            write(pdf, String.format("%010d 00000 n \n", offset));
        }
        write(pdf, "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        out.write(pdf.toByteArray());
    }

    @Implementation
    protected void nativeClose(long document) {
        pageSizes.remove(document);
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    @ForType(PdfDocument.class)
    interface Real {
        @Direct
        PdfDocument.Page startPage(PdfDocument.PageInfo info);

        @Direct
        void finishPage(PdfDocument.Page page);
    }
}
