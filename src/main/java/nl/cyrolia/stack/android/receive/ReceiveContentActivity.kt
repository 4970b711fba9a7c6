package nl.cyrolia.stack.android.receive

import android.app.Activity

/**
 * Screen for content shared from other apps. StackApplication names it among the screens that
 * handle the app lock themselves; nothing else in the app uses it yet.
 */
class ReceiveContentActivity : Activity()
