/*
 * Classifies a Node into a display type and supplies, per type, an icon resource, a stable numeric
 * index, full-screen flags and a viewer. create maps a node's mime string and dir flag to a
 * constant, and fromIndex maps a stored index back. createViewer builds the viewer, using a
 * constant-specific override where a dedicated viewer exists and OpenWithViewer otherwise.
 */
package nl.cyrolia.stack.android.backend.nodes;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.BaseNodeViewer;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.FolderViewer;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.ImageViewer;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.OpenWithViewer;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.PdfViewer;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.TextFileViewer;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.audio.AudioViewer;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.movie.NewActivityMovieViewer;

import rx.subscriptions.CompositeSubscription;

public enum NodeType {

    /**
     * Arguments are the icon drawable, the index used by fromIndex, and forceDisableFullScreen.
     * Indexes run from 0 to 14 without gaps, and only IMAGE passes false.
     */
    FILE(R.drawable.file, 0, true),
    CALENDAR(R.drawable.file_calendar, 1, true),
    CODE(R.drawable.file_code, 2, true),
    DOC(R.drawable.file_doc, 3, true),
    IMAGE(R.drawable.file_image, 4, false) {
        @Override
        public BaseNodeViewer createViewer(Context context, final CompositeSubscription subscriptions) {
            return new ImageViewer(context, subscriptions);
        }
    },
    /**
     * The only type that does not toggle full screen on a click.
     */
    MOVIE(R.drawable.file_movie, 5, true) {
        @Override
        public BaseNodeViewer createViewer(final Context context, final CompositeSubscription subscriptions) {
            return new NewActivityMovieViewer(context, subscriptions);
        }

        @Override
        public boolean isToggleFullscreenOnClick() {
            return false;
        }
    },
    PDF(R.drawable.file_pdf, 6, true) {
        @Override
        public BaseNodeViewer createViewer(Context context, final CompositeSubscription subscriptions) {
            return new PdfViewer(context, subscriptions);
        }
    },
    PPT(R.drawable.file_ppt, 7, true),
    SOUND(R.drawable.file_sound, 8, true) {
        @Override
        public BaseNodeViewer createViewer(Context context, final CompositeSubscription subscriptions) {
            return new AudioViewer(context, subscriptions);
        }
    },
    TEXT_FILE(R.drawable.file_text, 9, true) {
        @Override
        public BaseNodeViewer createViewer(Context context, final CompositeSubscription subscriptions) {
            return new TextFileViewer(context, subscriptions);
        }
    },
    V_CARD(R.drawable.file_vcard, 10, true),
    XLS(R.drawable.file_xls, 11, true),
    ZIP(R.drawable.file_zip, 12, true),
    /**
     * Shares the zip icon with ZIP but keeps its own index.
     */
    EXECUTABLE(R.drawable.file_zip, 13, true),
    DIR(R.drawable.ic_menu_archive, 14, true) {
        @Override
        public BaseNodeViewer createViewer(Context context, final CompositeSubscription subscriptions) {
            return new FolderViewer(context, subscriptions);
        }
    };

    private static final String IMAGE_MIME = "image";
    private static final String GIF_MIME = "gif";
    private static final String VIDEO_MIME = "video";
    private static final String AUDIO_MIME = "audio";
    /**
     * Entries are matched against the full lower-case string, so a mime with or without parameters
     * must appear exactly as listed.
     */
    private static final Set<String> TEXT_FILES = createTextFilesMimes();
    private static final Set<String> CODE_FILES = createCodeFileMimes();
    private final int drawable;
    /**
     * fromIndex searches this value, so it must stay unique among the constants.
     */
    private final int index;
    private final boolean forceDisableFullScreen;

    NodeType(int drawable, int index, boolean forceDisableFullScreen) {
        this.drawable = drawable;
        this.index = index;
        this.forceDisableFullScreen = forceDisableFullScreen;
    }

    private static Set<String> createTextFilesMimes() {
        Set<String> mimes = new HashSet<>();
        mimes.add("application/octet-stream");
        mimes.add("application/text");
        return mimes;
    }

    /**
     * These entries include the charset parameter, so, for example, plain text/html without it
     * falls through to FILE.
     */
    private static Set<String> createCodeFileMimes() {
        Set<String> mimes = new HashSet<>();
        mimes.add("text/html; charset=utf-8");
        mimes.add("application/javascript");
        mimes.add("text/xml; charset=utf-8");
        mimes.add("text/css; charset=utf-8");
        mimes.add("text/x-csharp; charset=utf-8");
        mimes.add("application/x-php");
        mimes.add("text/x-java; charset=utf-8");
        return mimes;
    }

    /**
     * Linear search over the constants; an unknown index such as 99 yields FILE rather than an
     * error.
     */
    public static NodeType fromIndex(int index) {
        for (NodeType type : values()) {
            if (type.index == index) {
                return type;
            }
        }
        return NodeType.FILE;
    }

    /**
     * Checks run in this order and the first hit wins. The image, video and audio prefixes come
     * before the dir check, so a directory reporting an image mime becomes IMAGE. Example:
     * Image/PNG lower-cases to image/png and returns IMAGE, and application/octet-stream returns
     * TEXT_FILE.
     */
    public static NodeType create(Node node) {
        String mime = node.getMime().toLowerCase();

        if (mime.startsWith(IMAGE_MIME)) {
            return IMAGE;
        } else if (mime.startsWith(VIDEO_MIME)) {
            return MOVIE;
        } else if (mime.startsWith(AUDIO_MIME)) {
            return SOUND;
        } else if ("application/pdf".equals(mime)) {
            return PDF;
        } else if (TEXT_FILES.contains(mime)) {
            return TEXT_FILE;
        } else if (node.isDir()) {
            return DIR;
        } else if ("application/zip".equals(mime)) {
            return ZIP;
        } else if ("application/vnd.android.package-archive".equals(mime)) {
            return EXECUTABLE;
        } else if ("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mime)) {
            return XLS;
        } else if ("application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(mime)) {
            return PPT;
        } else if (CODE_FILES.contains(mime)) {
            return CODE;
        } else if ("text/calendar; charset=utf-8".equals(mime)) {
            return CALENDAR;
        }
        return FILE;
    }

    /**
     * Substring test on the mime as stored, without lower-casing: image/gif matches, but image/GIF
     * does not.
     */
    public static boolean isGif(Node node) {
        return node.getMime().contains(GIF_MIME);
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * True for every type except IMAGE.
     */
    public boolean isForceDisableFullScreen() {
        return forceDisableFullScreen;
    }

    public int getDrawable() {
        return drawable;
    }

    /**
     * Default for the constants without an override: FILE, CALENDAR, CODE, DOC, PPT, V_CARD, XLS,
     * ZIP and EXECUTABLE.
     */
    public BaseNodeViewer createViewer(Context context, final CompositeSubscription subscriptions) {
        return new OpenWithViewer(context, subscriptions);
    }

    /**
     * Overridden only by MOVIE.
     */
    public boolean isToggleFullscreenOnClick() {
        return true;
    }
}
