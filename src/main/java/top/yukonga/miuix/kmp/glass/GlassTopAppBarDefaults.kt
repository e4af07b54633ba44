/*
 * Defaults of the glass top app bar: sizes, the button material, fill and stroke read from the
 * theme, the blur behind the bar, and the band brushes of its non-blur background. The band brush
 * is the surface colour, solid at the top and fading out towards the bottom; the fixed fade brush
 * draws that fade over a fixed pixel height, so a tall band keeps a solid top part. The bar also
 * keeps the measured bottom-content height in GlassTopAppBarMeasurements, and GlassMotion holds
 * the spec its buttons animate with.
 */
package top.yukonga.miuix.kmp.glass

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.Shader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.material.EdgeStroke
import top.yukonga.miuix.kmp.material.GlassEdgeStrokes
import top.yukonga.miuix.kmp.material.GlassMaterial
import top.yukonga.miuix.kmp.material.GlassMaterials
import top.yukonga.miuix.kmp.theme.MiuixTheme

object GlassTopAppBarDefaults {
    /** How far the band reaches below the bar. */
    val bandOverhang = 16.dp

    /** Blur radius of the small title. */
    val titleBlurRadius = 8.dp

    val buttonSize = 40.dp

    /** Padding before the navigation icon and after the actions. */
    val horizontalPadding = 12.dp

    /** Blur radius of the progressive blur behind the bar. */
    val progressiveBlurRadius = 24.dp

    fun bandBrush(surface: Color): Brush = TopAppBarBandBrush(surface)

    @Composable
    fun buttonMaterial(): GlassMaterial =
        dynamicGlassMaterial(GlassMaterials.puredThinGlass(MiuixTheme.colorScheme.background.luminance() < 0.5f))

    @Composable
    fun buttonFill(): Color = MiuixTheme.colorScheme.surface.copy(alpha = 0.4f)

    @Composable
    fun buttonStroke(): EdgeStroke = GlassEdgeStrokes.forTheme(MiuixTheme.colorScheme.background.luminance() < 0.5f)

    /** The bar's own blur and surface tint, for buttons that have no blurred band beneath them. */
    @Composable
    fun actionBarUnderlayMaterial(): GlassMaterial =
        GlassMaterial(blurRadius = progressiveBlurRadius, tint = MiuixTheme.colorScheme.surface.copy(alpha = 0.2f))
}

/** Colour stops of the band's fade, solid [topColor] down to transparent. */
private fun bandFadeShader(topColor: Color, height: Float): Shader = LinearGradientShader(
    from = Offset.Zero,
    to = Offset(0f, height),
    colors = listOf(topColor, topColor.copy(alpha = topColor.alpha * 0.5f), topColor.copy(alpha = 0f)),
    colorStops = listOf(0f, 0.5f, 1f),
)

/** [topColor] fading out over the height of the area it paints. */
class TopAppBarBandBrush(val topColor: Color) : ShaderBrush() {
    override fun createShader(size: Size): Shader = bandFadeShader(topColor, size.height)

    override fun equals(other: Any?) = other is TopAppBarBandBrush && other.topColor == topColor

    override fun hashCode() = topColor.hashCode()
}

/** The fade of [band] over a fixed [fadeHeight] in px, whatever the size of the area. */
class TopAppBarFixedFadeBrush(val band: TopAppBarBandBrush, private val fadeHeight: Float) : ShaderBrush() {
    override fun createShader(size: Size): Shader = bandFadeShader(band.topColor, fadeHeight)
}

/** Written while the bar is measured and read by the layout's measure policy in the same pass. */
class GlassTopAppBarMeasurements {
    var bottomContentHeight = 0
}

object GlassMotion {
    /** How the header buttons' material settles when the bar starts or stops floating. */
    fun <T> topBarButtonFloat(): FiniteAnimationSpec<T> =
        spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessMediumLow)
}
