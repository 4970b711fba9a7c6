/*
 * Stores instant-upload settings for images and videos, debug-log and battery-prompt flags, and a
 * queue of media waiting to upload. Everything lives in the STACK preferences file reached through
 * the AbstractPreferences getters. Image and video settings are parallel key sets; methods taking
 * a MediaType use the image keys for IMAGE and the video keys for every other type. Parent ids are
 * read through ConversionUtils, so older long values are turned into strings. The queue is one
 * JSON array under MEDIA_TO_UPLOAD, and its three accessors synchronize on the class so each
 * read-modify-write runs alone.
 */
package nl.cyrolia.stack.android.util.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hirondelle.date4j.DateTime;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import nl.cyrolia.stack.android.backend.GsonFactory;
import nl.cyrolia.stack.android.common.guava.Optional;
import nl.cyrolia.stack.android.common.guava.Strings;
import nl.cyrolia.stack.android.instantupload.Media;
import nl.cyrolia.stack.android.instantupload.MediaType;

import timber.log.Timber;

public class InstantUploadPreferences extends AbstractPreferences {


    /**
     * Key of the JSON-encoded upload queue handled by the queue methods below.
     */
    public static final String MEDIA_TO_UPLOAD = "media_to_upload";
    private static final String TAG = InstantUploadPreferences.class.getSimpleName();
    private static final String IMAGE_UPLOAD_ENABLED = "image_upload_enabled";
    private static final String IMAGE_UPLOAD_PATH = "image_upload_path";
    private static final String IMAGE_UPLOAD_PARENTID = "image_upload_parentid";
    private static final String IMAGE_UPLOAD_WIFI_ONLY = "image_upload_wifi_only";
    private static final String VIDEO_UPLOAD_ENABLED = "video_upload_enabled";
    private static final String VIDEO_UPLOAD_PATH = "video_upload_path";
    private static final String VIDEO_UPLOAD_PARENTID = "video_upload_parentid";
    private static final String VIDEO_UPLOAD_WIFI_ONLY = "video_upload_wifi_only";
    private static final String LATEST_IMAGE_UPLOAD_TIMESTAMP = "latest_image_upload_timestamp";
    private static final String LATEST_VIDEO_UPLOAD_TIMESTAMP = "latest_video_upload_timestamp";
    private static final String DEBUG_LOG_ENABLED = "debugLogEnabled";
    private static final String BATTERY_OPTIMIZATION_SEEN = "battery_optimization_seen";
    private static final String BATTERY_PROMPT_DATE = "battery_prompt_date";
    /**
     * Default path for both image and video uploads when none is stored.
     */
    public static final String INSTANT_UPLOAD_FOLDER = "InstantUpload";
    public static final String INSTANT_UPLOAD_FOLDER_NAME = "InstantUpload";
    /**
     * Prefix that getInstantUploadPath adds when missing and getInstantUploadPathWithoutPrefix
     * strips.
     */
    public static final String FILES_PREFIX = "files/";

    public static boolean isDebugLogEnabled(final Context context) {
        return get(context).getBoolean(DEBUG_LOG_ENABLED, false);
    }

    public static void setDebugLogEnabled(final Context context, final boolean enabled) {
        get(context).edit().putBoolean(DEBUG_LOG_ENABLED, enabled).apply();
        // Turning logging off also deletes the app-private logfile.log; turning it on leaves any
        // existing file alone.
        if (!enabled) {
            context.deleteFile("logfile.log");
            Timber.d("Logfile deleted");
        }
    }

    // Disables debug logging and deletes the log file
    public static void disableLoggingAndRemoveLogfile(final Context context) {

        get(context).edit()
            .putBoolean(DEBUG_LOG_ENABLED, false)
            .apply();
        // apply updates the in-memory value at once and writes to disk in the background, so the
        // flag already reads false when the file is deleted.
        context.deleteFile("logfile.log");
        Timber.d("Logfile deleted");
    }

    /**
     * True when either image or video upload is on; both flags default to false.
     */
    public static boolean isInstantUploadEnabled(final Context context) {
        return isImageUploadEnabled(context)
            || isVideoUploadEnabled(context);
    }

    public static boolean isImageUploadEnabled(final Context context) {
        return get().getBoolean(IMAGE_UPLOAD_ENABLED, false);
    }

    public static void setImageUploadEnabled(final Context context, final boolean enabled) {
        final SharedPreferences.Editor editor = get().edit();
        editor.putBoolean(IMAGE_UPLOAD_ENABLED, enabled);
        // commit writes synchronously, so the flag is on disk before this method returns.
        editor.commit();

        isInstantUploadEnabled(context);
    }

    public static void setImageUploadPath(final String path) {
        final SharedPreferences.Editor editor = get().edit();
        editor.putString(IMAGE_UPLOAD_PATH, path);
        editor.commit();
    }

    public static Optional<String> getImageUploadPath() {
        // Falls back to INSTANT_UPLOAD_FOLDER when nothing is stored, so a fresh install yields
        // the bare folder name with no prefix.
        return Optional.fromNullable(get().getString(IMAGE_UPLOAD_PATH, INSTANT_UPLOAD_FOLDER));
    }

    public static String getInstantUploadPath(final MediaType type) {
        String path;
        if (MediaType.IMAGE == type) {
            path = getImageUploadPath().get();
        } else {
            path = getVideoUploadPath().get();
        }
        // The prefix is added only when it is missing. "Camera" becomes "files/Camera",
        // "files/Camera" stays as it is, and the default becomes "files/InstantUpload".
        if (!path.startsWith(FILES_PREFIX)) {
            path = FILES_PREFIX + path;
        }
        return path;
    }

    public static String getInstantUploadPathWithoutPrefix(final MediaType type) {
        String path;
        if (MediaType.IMAGE == type) {
            path = getImageUploadPath().get();
        } else {
            path = getVideoUploadPath().get();
        }
        // replace removes every occurrence, not only a leading one. "files/Camera" gives "Camera",
        // and "files/a/files/b" gives "a/b".
        return path.replace(FILES_PREFIX, "");
    }

    public static void setImageUploadParentid(final String parentid) {
        final SharedPreferences.Editor editor = get().edit();
        editor.putString(IMAGE_UPLOAD_PARENTID, parentid);
        editor.commit();
    }

    /**
     * IMAGE media reads the image parent id; every other type reads the video one.
     */
    public static Optional<String> getInstantUploadParentId(final Media media) {
        if (media.getType() == MediaType.IMAGE) {
            return InstantUploadPreferences.getImageUploadParentId();
        } else {
            return InstantUploadPreferences.getVideoUploadParentId();
        }
    }

    public static Optional<String> getImageUploadParentId() {
        // A parent id stored earlier as a long is converted to its string form and rewritten on
        // this read.
        return ConversionUtils.getStringOrConvertFromLong(get(), IMAGE_UPLOAD_PARENTID);
    }

    public static boolean isImageUploadWifiOnly() {
        // Reads true until explicitly set to false; the video flag below behaves the same way.
        return get().getBoolean(IMAGE_UPLOAD_WIFI_ONLY, true);
    }

    public static void setImageUploadWifiOnly(final boolean imageUploadWifiOnly) {
        final SharedPreferences.Editor editor = get().edit();
        editor.putBoolean(IMAGE_UPLOAD_WIFI_ONLY, imageUploadWifiOnly);
        editor.commit();
    }

    public static boolean isVideoUploadEnabled(final Context context) {
        return get().getBoolean(VIDEO_UPLOAD_ENABLED, false);
    }

    public static void setVideoUploadEnabled(final Context context, final boolean enabled) {
        final SharedPreferences.Editor editor = get(context).edit();
        editor.putBoolean(VIDEO_UPLOAD_ENABLED, enabled);
        editor.commit();

        isInstantUploadEnabled(context);
    }

    public static void setVideoUploadPath(final String path) {
        final SharedPreferences.Editor editor = get().edit();
        editor.putString(VIDEO_UPLOAD_PATH, path);
        editor.commit();
    }

    public static Optional<String> getVideoUploadPath() {
        return Optional.fromNullable(get().getString(VIDEO_UPLOAD_PATH, INSTANT_UPLOAD_FOLDER));
    }

    public static void setVideoUploadParentid(final String parentid) {
        final SharedPreferences.Editor editor = get().edit();
        editor.putString(VIDEO_UPLOAD_PARENTID, parentid);
        editor.commit();
    }

    public static Optional<String> getVideoUploadParentId() {
        return ConversionUtils.getStringOrConvertFromLong(get(), VIDEO_UPLOAD_PARENTID);
    }

    public static boolean isVideoUploadWifiOnly() {
        return get().getBoolean(VIDEO_UPLOAD_WIFI_ONLY, true);
    }

    public static void setVideoUploadWifiOnly(final boolean videoUploadWifiOnly) {
        final SharedPreferences.Editor editor = get().edit();
        editor.putBoolean(VIDEO_UPLOAD_WIFI_ONLY, videoUploadWifiOnly);
        editor.commit();
    }

    public static Optional<DateTime> getLatestUploadedTimestamp(final MediaType mediaType) {
        long timestamp;
        if (mediaType == MediaType.IMAGE) {
            // -1 marks that no value is stored. Any other value is epoch milliseconds, as written
            // by setLatestUploadTimestamp.
            timestamp = get().getLong(LATEST_IMAGE_UPLOAD_TIMESTAMP, -1);
        } else {
            timestamp = get().getLong(LATEST_VIDEO_UPLOAD_TIMESTAMP, -1);
        }
        if (timestamp == -1) {
            return Optional.absent();
        }
        // Milliseconds are turned back into a DateTime in the default time zone, the same zone
        // used when storing, so a round trip keeps the local time as long as the zone is
        // unchanged.
        final DateTime dateTime = DateTime.forInstant(timestamp, TimeZone.getDefault());
        return Optional.of(dateTime);
    }

    public static void setLatestUploadTimestamp(final MediaType mediaType, final DateTime timestamp) {
        // A null timestamp leaves the stored value untouched rather than clearing it.
        if (timestamp == null) {
            return;
        }
        // Written with apply: the in-memory value changes immediately, and the disk write happens
        // in the background.
        if (mediaType == MediaType.IMAGE) {
            get().edit().putLong(LATEST_IMAGE_UPLOAD_TIMESTAMP, timestamp.getMilliseconds(TimeZone.getDefault())).apply();
        } else {
            get().edit().putLong(LATEST_VIDEO_UPLOAD_TIMESTAMP, timestamp.getMilliseconds(TimeZone.getDefault())).apply();
        }

    }

    /**
     * The lookup depends on Media equality. Media rejected by shouldUpload, or already in the
     * queue, leaves storage unchanged.
     */
    public static synchronized void addMediaToUploadIfNotExists(final Context context, final Media media) {
        if (shouldUpload(media)) {
            final List<Media> mediaToUpload = getMediaToUpload(context);
            if (!mediaToUpload.contains(media)) {
                mediaToUpload.add(media);
                final Gson gson = GsonFactory.getInstance().getGson();
                // The whole queue is serialized again and replaces the previous JSON string.
                final String json = gson.toJson(mediaToUpload);
                get(context).edit().putString(MEDIA_TO_UPLOAD, json).apply();
            }
        }
    }

    // Skips media stored under /data/sec
    private static boolean shouldUpload(final Media media) {
        // This is a substring test on the content URI's path, so the segment matches anywhere in
        // it.
        return !media.getContentUri().getPath().contains("/data/sec");
    }

    public static synchronized List<Media> getMediaToUpload(final Context context) {
        final String value = get(context).getString(MEDIA_TO_UPLOAD, "");
        // A missing or empty value yields a new, mutable empty list that callers can add to.
        if (Strings.isNullOrEmpty(value)) {
            return new ArrayList<>();
        }
        // The TypeToken keeps the generic element type, so Gson builds Media objects.
        final Type listType = new TypeToken<List<Media>>() {
        }.getType();
        return GsonFactory.getInstance().getGson().fromJson(value, listType);
    }

    public static synchronized void removeMediaToUpload(final Context context, final Media media) {
        final List<Media> mediaToUpload = getMediaToUpload(context);
        // List.remove drops only the first equal element. If nothing matches, the unchanged list
        // is still written back.
        mediaToUpload.remove(media);
        final Gson gson = GsonFactory.getInstance().getGson();
        final String json = gson.toJson(mediaToUpload);
        get().edit().putString(MEDIA_TO_UPLOAD, json).apply();
    }

    public static boolean batteryOptimizationDialogSeen(final Context context) {
        // False until setBatteryOptimizationSeen stores true.
        return get().getBoolean(BATTERY_OPTIMIZATION_SEEN, false);
    }

    public static void setBatteryOptimizationSeen(final Context context, final Boolean seen) {
        final SharedPreferences.Editor editor = get().edit();
        // seen is unboxed here, so a null argument throws NullPointerException.
        editor.putBoolean(BATTERY_OPTIMIZATION_SEEN, seen);
        editor.commit();
    }

    public static String getBatteryPromptDate(final Context context) {
        // Null when no prompt date has been stored; the string comes back exactly as it was given.
        return get().getString(BATTERY_PROMPT_DATE, null);
    }

    public static void batteryPromptDate(final Context context, final String date) {
        final SharedPreferences.Editor editor = get().edit();
        editor.putString(BATTERY_PROMPT_DATE, date);
        editor.commit();
    }


}
