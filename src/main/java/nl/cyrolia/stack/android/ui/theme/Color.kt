/*
 * Defines fixed ARGB colour constants for the app's UI, including checkbox tints for light and
 * dark mode.
 */
package nl.cyrolia.stack.android.ui.theme

import androidx.compose.ui.graphics.Color

val Purple200 = Color(0xFFBB86FC)
val Purple500 = Color(0xFF6200EE)
val Purple700 = Color(0xFF3700B3)
val Teal200 = Color(0xFF03DAC5)
val successGreen = Color(0xFF589603)
val checkBoxTint = Color(0xFF4C4C87)
val checkBoxTintDark = Color(0xFFFFFFFF)
