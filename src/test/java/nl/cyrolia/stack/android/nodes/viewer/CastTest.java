/*
 * Opens "a photo.png" in the viewer and starts a cast session. It then checks that the device is
 * asked to load that image's preview URL under its file name. The URL has to carry the CSRF and
 * App tokens as query parameters. It is fetched with a new OkHttpClient that has no session of the
 * app, and the decoded image must be red at its centre.
 */
package nl.cyrolia.stack.android.nodes.viewer;

import static nl.cyrolia.stack.StubBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;

import nl.cyrolia.stack.AppTest;
import nl.cyrolia.stack.StubBackend;

/** A cast device connecting while an image is shown gets that image's preview, which it can fetch with the URL's tokens alone. */
public class CastTest extends AppTest {

    @Test
    public void connectingACastDeviceCastsTheShownImage() throws Exception {
        ViewNodeActivity viewer = ViewerFixture.open(ViewerFixture.signInWithMedia(StubBackend.newAccount()), "a photo.png");

        // Starting a session on the shared CastContext hands back the session's remote media
        // client, whose load requests the test can read.
        RemoteMediaClient device = CastContext.getSharedInstance(viewer).getSessionManager().startSession().getRemoteMediaClient();

        // The load is sent after the session connects, so the test polls until the first request
        // arrives.
        waitFor(() -> !device.getLoadRequests().isEmpty());
        MediaInfo media = device.getLoadRequests().get(0).getMediaInfo();
        assertEquals("a photo.png", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        String url = media.getContentId();
        // The content id must be the preview endpoint for the node shown right now.
        assertTrue(url, url.startsWith(StubBackend.url() + "/api/v2/files/" + viewer.getCurrentNode().getId() + "/preview?"));
        assertTrue(url, url.contains("&CSRF-Token=") && url.contains("&App-Token="));
        // A bare client proves that the tokens in the URL are enough to fetch the preview, without
        // cookies or headers.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(response.body().bytes()));
            assertEquals(Color.RED.getRGB(), image.getRGB(image.getWidth() / 2, image.getHeight() / 2));
        }
    }
}
