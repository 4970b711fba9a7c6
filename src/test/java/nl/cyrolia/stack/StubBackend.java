package nl.cyrolia.stack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import stackstub.StubServer;

/**
 * The stand-in server (stubs/server) for the tests, started once per test run and trusted through the JVM's
 * trust store setting; accounts "alice" and "bob" (2FA), and "user1".."user100" that tests take one each.
 */
public final class StubBackend {

    public static final String TOTP_SECRET = "JBSWY3DPEHPK3PXP";
    public static final String PASSWORD = "secret";

    private StubBackend() {
    }

    /**
     * The server's address. Robolectric may load this class again in another sandbox, so the one server of the
     * JVM (its certificate is the one the JVM trusts) and the count of accounts handed out live in system
     * properties.
     */
    public static String url() throws Exception {
        synchronized (System.getProperties()) {
            if (System.getProperty("stubbackend.url") == null) {
                List<String> users = new ArrayList<>(List.of("alice:" + PASSWORD, "bob:" + PASSWORD + ":" + TOTP_SECRET));
                for (int i = 1; i <= 100; i++) {
                    users.add("user" + i + ":" + PASSWORD);
                }
                StubServer server = StubServer.start(0, 100L * 1024 * 1024, users.toArray(new String[0]));
                System.setProperty("javax.net.ssl.trustStore", server.trustStorePath().toString());
                System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                System.setProperty("stubbackend.url", server.url());
            }
            return System.getProperty("stubbackend.url");
        }
    }

    /** An account that no other test has used. */
    public static Account newAccount() throws Exception {
        url();
        synchronized (System.getProperties()) {
            int account = Integer.getInteger("stubbackend.accounts", 0) + 1;
            System.setProperty("stubbackend.accounts", String.valueOf(account));
            return new Account("user" + account);
        }
    }

    /** Runs the main looper until the condition holds, as the app's network calls answer on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the app and types the host on the sign-in screen. */
    public static Activity enterHost(String host) throws Exception {
        Activity account = AppRunner.launch();
        EditText hostname = account.findViewById(R.id.hostnameInput);
        hostname.setText(host);
        hostname.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        return account;
    }

    /** Signs in on the sign-in screen; the activity it starts, or null when it starts none. */
    public static android.content.Intent logIn(Activity account, String username, String password) throws Exception {
        waitFor(() -> account.findViewById(R.id.loginButton).isEnabled());
        ((EditText) account.findViewById(R.id.username)).setText(username);
        ((EditText) account.findViewById(R.id.password)).setText(password);
        account.findViewById(R.id.loginButton).performClick();
        waitFor(() -> shadowOf(account).peekNextStartedActivity() != null
            || account.findViewById(R.id.credentialsFeedback).getVisibility() == android.view.View.VISIBLE);
        return shadowOf(account).getNextStartedActivity();
    }

    /** Signs in as a new user would, and returns the main screen once its first listing has loaded. */
    public static Activity signIn(Account account) throws Exception {
        Activity main = AppRunner.follow(logIn(enterHost(url()), account.name, PASSWORD));
        idle(500);
        return main;
    }

    /** Lets the app's background calls answer for a while. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** An account on the server, with calls that put content there as another client would. */
    public static final class Account {
        public final String name;
        private String appToken;

        Account(String name) {
            this.name = name;
        }

        /** The server's answer to the request as this account; its body stays readable. */
        public Response send(Request.Builder request) throws Exception {
            if (appToken == null && !request.build().url().encodedPath().contains("authenticate")) {
                Response session = call(new Request.Builder().url(url() + "/api/v2/authenticate")
                    .post(json("{\"username\":\"" + name + "\",\"password\":\"" + PASSWORD + "\"}")));
                appToken = call(new Request.Builder().url(url() + "/api/v2/authenticate/tokens")
                    .header("X-Sessiontoken", session.header("X-Sessiontoken"))
                    .post(json("{\"label\":\"test\",\"expiresAt\":4000000000}"))).header("X-AppToken");
            }
            if (appToken != null) {
                request.header("X-AppToken", appToken);
            }
            try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
                return response.newBuilder().body(ResponseBody.create(response.body().bytes(), response.body().contentType())).build();
            }
        }

        private Response call(Request.Builder request) throws Exception {
            Response response = send(request);
            if (!response.isSuccessful() && response.code() != 409) {
                throw new AssertionError(response.code() + " " + response.request().url());
            }
            return response;
        }

        private Response call(String path) throws Exception {
            return call(new Request.Builder().url(url() + "/api/v2/" + path));
        }

        /** The id of the node at the path ("files/a/b", "trash"). */
        public long id(String path) throws Exception {
            return Long.parseLong(call("node-id?path=" + path).header("X-Id"));
        }

        /** The JSON object the server answers at the path under /api/v2/ ("me", "nodes?parentID=1"). */
        public JsonObject get(String path) throws Exception {
            return new JsonParser().parse(call(path).body().string()).getAsJsonObject();
        }

        /** The sorted names of the nodes the server lists at the path under /api/v2/ ("nodes?parentID=1", a tag's nodes). */
        public List<String> names(String listing) throws Exception {
            List<String> names = new ArrayList<>();
            for (JsonElement node : get(listing).getAsJsonArray("nodes")) {
                names.add(node.getAsJsonObject().get("name").getAsString());
            }
            Collections.sort(names);
            return names;
        }

        public byte[] download(long id) throws Exception {
            return call("files/" + id + "/download").body().bytes();
        }

        /** Moves the node to the trash. */
        public void delete(long id) throws Exception {
            call(new Request.Builder().url(url() + "/api/v2/nodes/" + id).delete());
        }

        /** A POST with an empty JSON body to the path under /api/v2/ ("tags/Favorite/nodes/1"). */
        public void post(String path) throws Exception {
            call(new Request.Builder().url(url() + "/api/v2/" + path).post(json("{}")));
        }

        private static RequestBody json(String json) {
            return RequestBody.create(json, MediaType.get("application/json"));
        }

        public long filesRoot() throws Exception {
            return id("files");
        }

        public long mkdir(long parentId, String name) throws Exception {
            return Long.parseLong(call(new Request.Builder().url(url() + "/api/v2/directories")
                .post(json("{\"parentId\":" + parentId + ",\"name\":\"" + name + "\"}"))).header("X-Id"));
        }

        public void upload(long parentId, String name, byte[] bytes) throws Exception {
            put(parentId, name, bytes, false);
        }

        /** Replaces the content of the file in the folder. */
        public void overwrite(long parentId, String name, byte[] bytes) throws Exception {
            put(parentId, name, bytes, true);
        }

        private void put(long parentId, String name, byte[] bytes, boolean overwrite) throws Exception {
            String session = call(new Request.Builder().url(url() + "/api/v2/upload/session/start")
                .header("X-FileByteSize", String.valueOf(bytes.length)).header("X-ChunkByteSize", "1048576")
                .header("X-ParentID", String.valueOf(parentId)).header("X-Overwrite", String.valueOf(overwrite))
                .header("X-Filename", Base64.encodeToString(name.getBytes("UTF-8"), Base64.NO_WRAP))
                .post(RequestBody.create(new byte[0]))).header("X-SessionID");
            call(new Request.Builder().url(url() + "/api/v2/upload/session/append")
                .header("X-SessionID", session).header("X-StartOffset", "0").post(RequestBody.create(bytes)));
            call(new Request.Builder().url(url() + "/api/v2/upload/session/finish")
                .header("X-SessionID", session).post(RequestBody.create(new byte[0])));
        }
    }
}
