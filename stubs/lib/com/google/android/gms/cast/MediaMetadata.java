// Stand-in for the Google Cast SDK (play-services-cast-framework), for builds and tests here: the
// real library is not served by any registry we can use. Only what the app calls; no devices.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The kind, title and images of the media to cast. */
public class MediaMetadata {

    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final int MEDIA_TYPE_PHOTO = 4;

    public static final String KEY_TITLE = "title";

    private final int mediaType;
    private final List<WebImage> images = new ArrayList<>();
    private final Map<String, String> strings = new HashMap<>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public void addImage(WebImage image) {
        images.add(image);
    }

    public void putString(String key, String value) {
        strings.put(key, value);
    }

    public int getMediaType() {
        return mediaType;
    }

    public List<WebImage> getImages() {
        return Collections.unmodifiableList(images);
    }

    public String getString(String key) {
        return strings.get(key);
    }
}
