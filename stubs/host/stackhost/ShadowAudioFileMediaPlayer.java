// Stand-in of the host's media player for audio files (Robolectric's player plays only sources a
// test has described): a local MPEG audio file (MP3) plays for its real length, read from its first
// frame header and its size; any other source fails to load as on a device without the codec.
package stackhost;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class ShadowAudioFileMediaPlayer extends ShadowMediaPlayer {

    /** Bit rates in kbit/s of MPEG-1 layer III, by the header's index. */
    private static final int[] MPEG1_LAYER3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};

    @Override
    @Implementation
    protected void setDataSource(Context context, Uri uri) throws IOException {
        DataSource source = DataSource.toDataSource(context, uri);
        int millis = mp3Millis(context, uri);
        if (millis > 0) {
            addMediaInfo(source, new MediaInfo(millis, 0));
        } else {
            addException(source, new IOException("Unsupported audio: " + uri));
        }
        super.setDataSource(context, uri);
    }

    private static int mp3Millis(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            byte[] bytes = in.readAllBytes();
            for (int i = 0; i + 3 < bytes.length; i++) {
                // Frame sync, MPEG-1, layer III.
                if ((bytes[i] & 0xFF) == 0xFF && (bytes[i + 1] & 0xFE) == 0xFA) {
                    int kbps = MPEG1_LAYER3_KBPS[(bytes[i + 2] >> 4) & 0x0F];
                    if (kbps > 0) {
                        return (int) ((bytes.length - i) * 8L / kbps);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
        return 0;
    }
}
