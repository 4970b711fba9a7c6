/*
 * Decides whether an instant upload of a media item must wait for Wi-Fi, using the per-type
 * Wi-Fi-only preferences; null media and types other than image or video never require it.
 */
package nl.cyrolia.stack.android.instantupload;

import nl.cyrolia.stack.android.util.preferences.InstantUploadPreferences;

public final class InstantUploadWifiCondition {

    private InstantUploadWifiCondition() {
    }

    public static boolean wifiNeeded(Media media) {
        if (media == null) {
            return false;
        }

        if (media.getType() == MediaType.IMAGE && InstantUploadPreferences.isImageUploadWifiOnly()) {
            return true;
        }

        return media.getType() == MediaType.VIDEO && InstantUploadPreferences.isVideoUploadWifiOnly();
    }
}
