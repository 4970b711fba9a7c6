package nl.cyrolia.stack.android.common.dialogs.share

/**
 * Posted when the name dialog is confirmed; carries the custom link name typed.
 */
class CustomShareNameEvent(val name: String)
