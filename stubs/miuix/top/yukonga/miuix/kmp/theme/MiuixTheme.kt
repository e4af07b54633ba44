/*
 * Stand-in for miuix's theme (top.yukonga.miuix.kmp.theme), which is not served: a fixed light
 * colour scheme and the text styles the app reads, handed down through composition locals.
 * Reading them outside MiuixTheme gives the same defaults.
 */
package top.yukonga.miuix.kmp.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

class Colors(
    val primary: Color,
    val onPrimary: Color,
    val background: Color,
    val surface: Color,
    val surfaceContainer: Color,
    val onSurface: Color,
    val onSurfaceVariantSummary: Color,
)

class TextStyles(
    val body1: TextStyle,
    val title2: TextStyle,
    val title3: TextStyle,
    val footnote1: TextStyle,
)

private val LightColors = Colors(
    primary = Color(0xFF3482FF),
    onPrimary = Color.White,
    background = Color(0xFFF7F7F7),
    surface = Color.White,
    surfaceContainer = Color(0xFFF0F0F0),
    onSurface = Color.Black,
    onSurfaceVariantSummary = Color(0xFF8A8A8A),
)

private val DefaultTextStyles = TextStyles(
    body1 = TextStyle(fontSize = 16.sp),
    title2 = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Medium),
    title3 = TextStyle(fontSize = 19.sp, fontWeight = FontWeight.Medium),
    footnote1 = TextStyle(fontSize = 13.sp),
)

private val LocalColors = staticCompositionLocalOf { LightColors }
private val LocalTextStyles = staticCompositionLocalOf { DefaultTextStyles }

@Composable
fun MiuixTheme(content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalColors provides LightColors, LocalTextStyles provides DefaultTextStyles, content = content)
}

object MiuixTheme {
    val colorScheme: Colors @Composable get() = LocalColors.current
    val textStyles: TextStyles @Composable get() = LocalTextStyles.current

    /** This stand-in has only the fixed scheme above, never one taken from the wallpaper. */
    @Composable
    fun isDynamicColor(): Boolean = false
}
