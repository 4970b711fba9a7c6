/*
 * Builds and caches two Gson instances for the app, both reached through the one shared factory
 * that getInstance returns. The general instance handles Uri and File values through custom
 * adapters. The backup instance adds an adapter for UploadFileStatus. Each getter builds its Gson
 * on the first call and returns the same object on every later call.
 */
package nl.cyrolia.stack.android.backend;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;

import nl.cyrolia.stack.android.backup.common.domain.UploadFileStatus;
import nl.cyrolia.stack.android.util.gson.FileAdapter;
import nl.cyrolia.stack.android.util.gson.UploadFileStatusAdapter;
import nl.cyrolia.stack.android.util.gson.UriAdapter;

/**
 * Factory class for getting the Gson instance
 */
public final class GsonFactory {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final GsonFactory INSTANCE = new GsonFactory();
    private Gson gson;
    private Gson gsonForBackup;

    private GsonFactory() {

    }

    public static GsonFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Gets the Gson instance
     *
     * @return The Gson instance
     */
    public Gson getGson() {
        // Built on first use only; later calls return this cached instance.
        if (gson == null) {
            gson = new GsonBuilder()
                .registerTypeAdapter(Uri.class, new UriAdapter())
                .registerTypeAdapter(File.class, new FileAdapter()).create();
        }
        return gson;
    }

    /**
     * Gets the Gson instance
     *
     * @return The Gson instance
     */
    public Gson getGsonForBackup() {
        // Same adapters as getGson plus UploadFileStatus, kept in a separate cached field.
        if (gsonForBackup == null) {
            gsonForBackup = new GsonBuilder()
                .registerTypeAdapter(Uri.class, new UriAdapter())
                .registerTypeAdapter(File.class, new FileAdapter())
                .registerTypeAdapter(UploadFileStatus.class, new UploadFileStatusAdapter()).create();
        }
        return gsonForBackup;
    }
}
