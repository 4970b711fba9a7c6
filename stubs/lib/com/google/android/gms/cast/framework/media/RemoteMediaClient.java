// Stand-in for the Google Cast SDK (play-services-cast-framework), for builds and tests here: the
// real library is not served by any registry we can use. Only what the app calls; no devices.
// With no device, load only records the request, so a test can see what would be cast.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaLoadRequestData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Controls the media on the device of a cast session. */
public class RemoteMediaClient {

    /** Told the playback position and duration (milliseconds) while the device plays. */
    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    private final List<MediaLoadRequestData> loadRequests = new ArrayList<>();
    private final List<ProgressListener> progressListeners = new ArrayList<>();

    public RemoteMediaClient() {
    }

    public void addProgressListener(ProgressListener listener, long updateIntervalMs) {
        progressListeners.add(listener);
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    public void load(MediaLoadRequestData request) {
        loadRequests.add(request);
    }

    /** Every request loaded so far, oldest first. */
    public List<MediaLoadRequestData> getLoadRequests() {
        return Collections.unmodifiableList(loadRequests);
    }
}
