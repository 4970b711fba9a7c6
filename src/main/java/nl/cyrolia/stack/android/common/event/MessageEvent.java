package nl.cyrolia.stack.android.common.event;

import androidx.annotation.StringRes;

/**
 * Asks a subscriber to show the message with this string resource to the user.
 */
public class MessageEvent {

    @StringRes
    private final int messageResource;

    public MessageEvent(@StringRes int messageResource) {
        this.messageResource = messageResource;
    }

    @StringRes
    public int getMessageResource() {
        return messageResource;
    }
}
