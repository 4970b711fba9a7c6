/*
 * An immutable event naming which permission request to make. Each Which constant carries its own
 * request code: 300 for pictures and 301 for videos.
 */
package nl.cyrolia.stack.android.settings;

public class RequestPermissionEvent {

    private final Which which;

    public RequestPermissionEvent(Which which) {
        this.which = which;
    }

    public Which getWhich() {
        return which;
    }

    public enum Which {

        PICTURE(300),
        VIDEO(301);

        private final int requestCode;

        Which(int requestCode) {
            this.requestCode = requestCode;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }
}
