/*
 * Creates a "letters" folder on the stub server and opens it, answers the scan button's camera
 * request with a rendered picture of one line of text, and waits until the server lists one file
 * there. The file name must be STACK-scan- followed by fourteen digits and ".pdf". The downloaded
 * bytes must begin with the PDF header and hold the sentence as a Tj text operand, so the text in
 * the picture has to reach the PDF as text and not only as pixels.
 */
package nl.cyrolia.stack.android.camera;

import static nl.cyrolia.stack.StubBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import nl.cyrolia.stack.AppTest;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.StubBackend;

/** The scan button takes a picture of a document with the camera app, makes a PDF of it and uploads that into the shown folder. */
public class ScanDocumentTest extends AppTest {

    @Test
    public void scannedDocumentIsUploadedAsAPdf() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        long letters = account.mkdir(account.filesRoot(), "letters");
        // As on a phone, the public folders (Documents, where scans go) lie inside the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Activity main = CameraFixture.signInAndOpen(account, "letters");

        // CameraFixture writes the picture and returns the request code the scan button used,
        // which must be 501.
        assertEquals(501, CameraFixture.takePictureWithCameraApp(main, R.id.scanDocument, printedText("Dear Sir, the invoice is paid.")));

        waitFor(() -> CameraFixture.namesOnServer(account, letters).size() == 1);
        String uploaded = CameraFixture.namesOnServer(account, letters).get(0);
        assertTrue(uploaded, uploaded.matches("STACK-scan-\\d{14}\\.pdf"));
        // ISO-8859-1 maps each byte to one char, so binary parts of the PDF do not disturb the
        // string checks below.
        String pdf = new String(account.download(account.id("files/letters/" + uploaded)), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
        assertTrue(pdf, pdf.contains("(Dear Sir, the invoice is paid.) Tj"));
    }

    private static byte[] printedText(String text) throws Exception {
        // Draws black 32-point sans-serif text on a white 600 by 200 RGB page, with x 20 and
        // baseline 100, and encodes it as PNG bytes.
        BufferedImage page = new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 600, 200);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 32));
        g.drawString(text, 20, 100);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(page, "png", out);
        return out.toByteArray();
    }
}
