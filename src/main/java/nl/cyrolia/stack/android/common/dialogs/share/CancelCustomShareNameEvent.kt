/*
 * Empty marker posted on EventBus when the custom share name dialog is cancelled.
 */
package nl.cyrolia.stack.android.common.dialogs.share

class CancelCustomShareNameEvent
