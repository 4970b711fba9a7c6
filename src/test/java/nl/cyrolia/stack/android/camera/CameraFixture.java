package nl.cyrolia.stack.android.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import nl.cyrolia.stack.StubBackend;
import nl.cyrolia.stack.android.nodes.viewer.ViewerFixture;

/** A phone with a camera, the user's folder opened on the main screen, the camera app's part, and the server's view of a folder. */
final class CameraFixture {

    private CameraFixture() {
    }

    /** Signs in on a phone with a camera (permission granted) and opens the folder named folder. */
    static Activity signInAndOpen(StubBackend.Account account, String folder) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity main = StubBackend.signIn(account);
        ViewerFixture.tapRow(main, folder);
        StubBackend.idle(500);
        return main;
    }

    /** Plays the camera app asked by the FAB with id fab: writes picture to the asked place and returns RESULT_OK; the request code. */
    static int takePictureWithCameraApp(Activity main, int fab, byte[] picture) throws Exception {
        main.findViewById(fab).performClick();
        // Skips what the main screen asked before (its own permission requests).
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        while (request != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
            request = shadowOf(main).getNextStartedActivityForResult();
        }
        if (request == null) {
            throw new AssertionError("camera app not asked");
        }
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            out.write(picture);
        }
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        return request.requestCode;
    }

    /** The names of the files in the folder on the server, as another client of the account lists them. */
    static List<String> namesOnServer(StubBackend.Account account, long folder) {
        try {
            return account.names("nodes?parentID=" + folder);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
