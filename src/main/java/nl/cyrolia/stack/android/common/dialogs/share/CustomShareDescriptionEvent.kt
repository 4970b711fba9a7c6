package nl.cyrolia.stack.android.common.dialogs.share

/**
 * Posted when the description dialog is confirmed; carries the description typed.
 */
class CustomShareDescriptionEvent(val description: String)
