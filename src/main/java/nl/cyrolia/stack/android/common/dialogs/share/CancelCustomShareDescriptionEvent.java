/*
 * Carries no data; a posted instance is recognised by its type alone.
 */
package nl.cyrolia.stack.android.common.dialogs.share;

public class CancelCustomShareDescriptionEvent {
}
