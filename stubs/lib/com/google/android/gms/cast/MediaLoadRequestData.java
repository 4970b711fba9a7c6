// Stand-in for the Google Cast SDK (play-services-cast-framework), for builds and tests here: the
// real library is not served by any registry we can use. Only what the app calls; no devices.
package com.google.android.gms.cast;

/** A request to load media on the cast device, starting at a position in milliseconds. */
public class MediaLoadRequestData {

    private MediaInfo mediaInfo;
    private long currentTime;

    private MediaLoadRequestData() {
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public static class Builder {
        private final MediaLoadRequestData request = new MediaLoadRequestData();

        public Builder setMediaInfo(MediaInfo mediaInfo) {
            request.mediaInfo = mediaInfo;
            return this;
        }

        public Builder setCurrentTime(long currentTime) {
            request.currentTime = currentTime;
            return this;
        }

        public MediaLoadRequestData build() {
            return request;
        }
    }
}
