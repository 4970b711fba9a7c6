package nl.cyrolia.stack.android.cast

import androidx.appcompat.app.AppCompatActivity

/**
 * The activity CastOptionsProvider names for the cast framework's expanded media controls. It
 * adds nothing of its own.
 */
class ExpandedControlsActivity : AppCompatActivity()
