/*
 * Seeds a test account with a "media" folder holding a sub folder and one file of each kind a
 * viewer handles, then drives the signed-in main screen by finding rows through their shown text
 * and clicking them. All file contents are made in memory: a one-colour PNG through ImageIO,
 * silent MP3 frames, and an MP4 whose boxes are assembled from big-endian ints by box, ints,
 * fourcc and concat. open relies on tapRow and find, and expects the main screen to show the files
 * root, so that "media" is there to tap first.
 */
package nl.cyrolia.stack.android.nodes.viewer;

import static nl.cyrolia.stack.StubBackend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import nl.cyrolia.stack.AppRunner;
import nl.cyrolia.stack.StubBackend;

/** A folder "media" holding a sub folder and one file of each viewer kind, and the taps that open them. */
public final class ViewerFixture {

    /**
     * The exact bytes uploaded for the text and PDF files; package-visible, so other code in this
     * package can read them.
     */
    static final String TEXT = "Shopping list\nmilk\neggs\n";
    static final byte[] PDF = "%PDF-1.4\n1 0 obj<<>>endobj\ntrailer<<>>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);

    private ViewerFixture() {
    }

    /** Seeds the account's "media" folder and signs in; the main screen showing the files root. */
    static Activity signInWithMedia(StubBackend.Account account) throws Exception {
        // mkdir returns the new folder's id, which is then the parent for the uploads below; the
        // sub folder is created and filled in one step.
        long media = account.mkdir(account.filesRoot(), "media");
        account.upload(account.mkdir(media, "sub"), "inner.txt", new byte[] {'x'});
        account.upload(media, "a photo.png", png());
        account.upload(media, "b notes.txt", TEXT.getBytes(StandardCharsets.UTF_8));
        account.upload(media, "c paper.pdf", PDF);
        // 40 frames of 417 bytes make a 16,680-byte MP3.
        account.upload(media, "d song.mp3", mp3(40));
        account.upload(media, "e movie.mp4", mp4());
        // Signing in comes after seeding, so the account already holds the folder when the main
        // screen first loads.
        return StubBackend.signIn(account);
    }

    /** Taps the row named name on the main screen, and waits for the activity that the tap starts, or the list to change. */
    public static void tapRow(Activity main, String name) throws Exception {
        // Polls until a shown TextView starting with name exists; find is run again below to get
        // it, since the lambda's result is not kept.
        waitFor(() -> find(main.getWindow().getDecorView(), name) != null);
        View row = find(main.getWindow().getDecorView(), name);
        // The match may be a label inside the row; climbing parents until one has a click listener
        // reaches the view that handles the tap, which may be the match itself.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Opens the file named name from the "media" folder as the user would, and returns the viewer shown. */
    static ViewNodeActivity open(Activity main, String name) throws Exception {
        // The first tap opens "media" in the list, the second taps the file's row inside it.
        tapRow(main, "media");
        tapRow(main, name);
        // Peeking leaves the started intent in place while waiting; getNextStartedActivity then
        // takes it off the queue.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The result of AppRunner.follow is cast, so a file that starts any other activity fails
        // here with a ClassCastException.
        return (ViewNodeActivity) AppRunner.follow(intent);
    }

    /**
     * Depth-first, in child order, for the first shown TextView whose text starts with text; a
     * prefix match, so a longer name beginning with text also matches. Returns null when nothing
     * does.
     */
    static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text) && view.isShown()) {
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

    static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, Color.RED.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** MPEG-1 layer III frames at 128 kbit/s, 44.1 kHz, mono, holding silence (417 bytes, 26 ms each). */
    static byte[] mp3(int frames) {
        // Each frame gets its four header bytes at its start and the rest stays zero; mp3(2) gives
        // headers at offsets 0 and 417 in 834 bytes.
        byte[] bytes = new byte[frames * 417];
        for (int f = 0; f < frames; f++) {
            bytes[f * 417] = (byte) 0xFF;
            bytes[f * 417 + 1] = (byte) 0xFB;
            bytes[f * 417 + 2] = (byte) 0x90;
            bytes[f * 417 + 3] = (byte) 0xC4;
        }
        return bytes;
    }

    /** An MP4 holding one second of 8 kHz mono 16-bit PCM ("sowt") silence. */
    static byte[] mp4() {
        byte[] ftyp = box("ftyp", ints(fourcc("isom"), 0x200, fourcc("isom"), fourcc("mp41")));
        // This first pass only measures moov: the offset is a fixed four-byte int, so the real
        // moov has the same length whatever offset it holds.
        byte[] moov = moov(0);
        // Sample data starts after ftyp, moov and mdat's own 8-byte header; 16000 zero bytes are
        // 8000 samples of 2 bytes, one second at 8000 samples a second.
        return concat(ftyp, moov(ftyp.length + moov.length + 8), box("mdat", new byte[16000]));
    }

    private static byte[] moov(int dataOffset) {
        byte[] identity = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        byte[] mvhd = box("mvhd", concat(ints(0, 0, 0, 1000, 1000, 0x10000), new byte[] {1, 0, 0, 0}, new byte[8], identity,
            new byte[24], ints(2)));
        byte[] tkhd = box("tkhd", concat(ints(7, 0, 0, 1, 0, 1000), new byte[8], new byte[] {0, 0, 0, 0, 1, 0, 0, 0}, identity, ints(0, 0)));
        // Timescale and duration are both 8000 here, one second, matching mvhd's 1000 over 1000.
        byte[] mdhd = box("mdhd", concat(ints(0, 0, 0, 8000, 8000), new byte[] {0x55, (byte) 0xC4, 0, 0}));
        byte[] hdlr = box("hdlr", concat(ints(0, 0, fourcc("soun"), 0, 0, 0), new byte[1]));
        byte[] sowt = box("sowt", concat(new byte[6], new byte[] {0, 1}, ints(0, 0), new byte[] {0, 1, 0, 16}, ints(0, 8000 << 16)));
        // The tables describe 8000 samples of 2 bytes, each of duration 1, all in one chunk that
        // starts at dataOffset.
        byte[] stbl = box("stbl", concat(box("stsd", concat(ints(0, 1), sowt)), box("stts", ints(0, 1, 8000, 1)),
            box("stsc", ints(0, 1, 1, 8000, 1)), box("stsz", ints(0, 2, 8000)), box("stco", ints(0, 1, dataOffset))));
        byte[] minf = box("minf", concat(box("smhd", ints(0, 0)), box("dinf", box("dref", concat(ints(0, 1), box("url ", ints(1))))), stbl));
        return box("moov", concat(mvhd, box("trak", concat(tkhd, box("mdia", concat(mdhd, hdlr, minf))))));
    }

    /**
     * Packs four ASCII characters into one big-endian int, so the type writes back out as the same
     * four bytes; a longer string keeps only its first four, a shorter one throws.
     */
    private static int fourcc(String type) {
        return ByteBuffer.wrap(type.getBytes(StandardCharsets.US_ASCII)).getInt();
    }

    /**
     * ByteBuffer is big-endian by default, the byte order MP4 fields use.
     */
    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    /**
     * The size field counts the 8 header bytes too: a 16-byte payload gives a size of 24.
     */
    private static byte[] box(String type, byte[] payload) {
        return concat(ints(payload.length + 8, fourcc(type)), payload);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }
}
