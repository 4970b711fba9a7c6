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

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import nl.cyrolia.stack.StubBackend;
import nl.cyrolia.stack.android.servicelocator.RealServiceLocator;
import nl.cyrolia.stack.android.util.database.AbstractSqliteAdapter;

/** A phone with a camera, the user's folder opened on the main screen, the camera app's part, and the server's view of a folder. */
final class CameraFixture {

    private static final OkHttpClient HTTP = new OkHttpClient();

    private CameraFixture() {
    }

    /** Signs in on a phone with a camera (permission granted) and opens the folder named folder. */
    static Activity signInAndOpen(StubBackend.Account account, String folder) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The app's database (its upload queue among others) starts anew, as in a new process (AppTest keeps it).
        for (Field field : new Field[] {AbstractSqliteAdapter.class.getDeclaredField("db"),
            AbstractSqliteAdapter.class.getDeclaredField("mDbHelper"), RealServiceLocator.class.getDeclaredField("userRepository")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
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

    /** The files of the folder on the server, name to contents, as another client of the account reads them. */
    static Map<String, byte[]> filesOnServer(StubBackend.Account account, long folder) throws Exception {
        OkHttpClient http = HTTP;
        String url = StubBackend.url();
        String session;
        try (Response r = http.newCall(new Request.Builder().url(url + "/api/v2/authenticate").post(RequestBody.create(
            "{\"username\":\"" + account.name + "\",\"password\":\"" + StubBackend.PASSWORD + "\"}", MediaType.get("application/json"))).build()).execute()) {
            session = r.header("X-Sessiontoken");
        }
        Map<String, byte[]> files = new LinkedHashMap<>();
        JsonArray nodes;
        try (Response r = http.newCall(new Request.Builder().url(url + "/api/v2/nodes?parentID=" + folder + "&depth=1&limit=1000&offset=0")
            .header("X-Sessiontoken", session).build()).execute()) {
            nodes = new JsonParser().parse(r.body().string()).getAsJsonObject().getAsJsonArray("nodes");
        }
        for (JsonElement node : nodes) {
            String id = node.getAsJsonObject().get("id").getAsString();
            try (Response r = http.newCall(new Request.Builder().url(url + "/api/v2/files/" + id + "/download")
                .header("X-Sessiontoken", session).build()).execute()) {
                files.put(node.getAsJsonObject().get("name").getAsString(), r.body().bytes());
            }
        }
        return files;
    }
}
