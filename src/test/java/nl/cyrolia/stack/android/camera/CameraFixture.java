package nl.cyrolia.stack.android.camera;

import static nl.cyrolia.stack.StubBackend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.OutputStream;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import nl.cyrolia.stack.StubBackend;

/** A phone with a camera, the user's folder opened on the main screen, the camera app's part, and the server's view of a folder. */
final class CameraFixture {

    private CameraFixture() {
    }

    /** Signs in on a phone with a camera (permission granted) and opens the folder named folder. */
    static Activity signInAndOpen(StubBackend.Account account, String folder) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity main = StubBackend.signIn(account);
        waitFor(() -> find(main.getWindow().getDecorView(), folder) != null);
        View row = find(main.getWindow().getDecorView(), folder);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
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

    static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
