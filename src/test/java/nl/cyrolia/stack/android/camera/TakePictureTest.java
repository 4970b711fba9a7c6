/*
 * Opens a "holiday" folder, answers the take-picture button's camera request with a short fixed
 * byte array, and waits for exactly one file on the server. It checks a STACK_JPEG_ name ending in
 * ".jpg", request code 500, content equal to the array, and a review task counter of 1.
 */
package nl.cyrolia.stack.android.camera;

import static nl.cyrolia.stack.StubBackend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import nl.cyrolia.stack.AppTest;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.StubBackend;
import nl.cyrolia.stack.android.util.preferences.OnboardPreferences;

/** The take-picture button asks the camera app for a picture and uploads it into the shown folder. */
public class TakePictureTest extends AppTest {

    @Test
    public void pictureFromTheCameraAppIsUploadedIntoTheShownFolder() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        long holiday = account.mkdir(account.filesRoot(), "holiday");
        Activity main = CameraFixture.signInAndOpen(account, "holiday");
        // The download must equal these bytes exactly, so the upload path must pass the picture
        // through unchanged.
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 'p', 'i', 'c', (byte) 0xFF, (byte) 0xD9};

        assertEquals(500, CameraFixture.takePictureWithCameraApp(main, R.id.takePicture, picture));

        waitFor(() -> CameraFixture.namesOnServer(account, holiday).size() == 1);
        String uploaded = CameraFixture.namesOnServer(account, holiday).get(0);
        assertTrue(uploaded, uploaded.startsWith("STACK_JPEG_") && uploaded.endsWith(".jpg"));
        assertArrayEquals(picture, account.download(account.id("files/holiday/" + uploaded)));
        // A finished upload counts as one task in the counter that ReviewPromptTest presets to 5.
        assertEquals(1, OnboardPreferences.reviewTaskCounter(main));
    }
}
