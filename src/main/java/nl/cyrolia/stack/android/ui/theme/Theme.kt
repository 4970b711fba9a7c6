/*
 * Wraps composable content in MaterialTheme, picking the dark or light palette from the darkTheme
 * flag, which defaults to the system setting. It supplies the same typography and shapes in both
 * modes.
 */
package nl.cyrolia.stack.android.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.example.workmanagertest.ui.theme.shapes
import com.example.workmanagertest.ui.theme.typography

/**
 * Colours not set here, such as surface and the on-colours, keep the darkColors defaults.
 */
private val DarkColorPalette = darkColors(
    primary = Color(0xD3FFFFFF),
    primaryVariant = Color(0xFF414170),
    secondary = Color(0x99FFFFFF),
    secondaryVariant = Color(0xFF4C4C87),
    background = Color(0xFF121212),
    error = Color(0xFF9E0202)
)

/**
 * As with the dark palette, unset colours keep the lightColors defaults.
 */
private val LightColorPalette = lightColors(
    primary = Color(0xFF000000),
    primaryVariant = Color(0xFF414170),
    secondary = Color(0xFF6A6A7A),
    secondaryVariant = Color(0xFF4C4C87),
    background = Color(0xFFFFFFFF),
    error = Color(0xFFFF0000)
)

@Composable
fun StackTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Only the colours switch with the theme; typography and shapes are shared by both modes.
    val colors = if (darkTheme) {
        DarkColorPalette
    } else {
        LightColorPalette
    }

    MaterialTheme(
        colors = colors,
        typography = typography,
        shapes = shapes,
        content = content
    )
}
