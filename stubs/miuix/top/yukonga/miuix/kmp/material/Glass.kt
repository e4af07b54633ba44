/*
 * Stand-in for miuix's glass material package (top.yukonga.miuix.kmp.material), which is not
 * served: the material, style, shape, shadow and edge-stroke values the glass components pass
 * around, and the runtime-shader check. The values are applied with io.github.kyant0:backdrop
 * (blur, lens, saturation) by the glass code that reads them. The edge stroke, a lit rim drawn by
 * a shader in miuix, is here a plain translucent outline stroke in the shape.
 */
package top.yukonga.miuix.kmp.material

import android.os.Build
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/** Runtime shaders, which the glass effects need, came with Android 13. */
fun isRuntimeShaderSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

/** Refraction of the lens at the glass edge. */
data class GlassStyle(val refractionHeight: Dp, val refractionAmount: Dp)

/**
 * Blur of the backdrop, its saturation and the tint laid over it. [underlayBlur] is a material
 * drawn beneath this one, for glass that has no blurred surface under it.
 */
data class GlassMaterial(
    val blurRadius: Dp,
    val tint: Color,
    val saturation: Float = 1f,
    val underlayBlur: GlassMaterial? = null,
)

fun GlassMaterial.withUnderlayBlur(underlay: GlassMaterial?): GlassMaterial = copy(underlayBlur = underlay)

object GlassMaterials {
    fun puredThinGlass(isDark: Boolean): GlassMaterial = GlassMaterial(
        blurRadius = 12.dp,
        tint = if (isDark) Color.Black.copy(alpha = 0.3f) else Color.White.copy(alpha = 0.5f),
        saturation = 1.5f,
    )
}

/** Shadow in px at [GlassDefaults.sourceDensity]. */
data class GlassShadow(
    val radius: Float,
    val offsetX: Float = 0f,
    val offsetY: Float = 0f,
    val color: Color = Color.Black.copy(alpha = 0.1f),
)

object GlassShadows {
    val regular = GlassShadow(radius = 30f, offsetY = 9f)
}

object GlassDefaults {
    /** Density at which shadow values are given. */
    const val sourceDensity = 3f
    val style = GlassStyle(refractionHeight = 12.dp, refractionAmount = 24.dp)
}

data class EdgeStroke(val width: Dp, val color: Color)

object GlassEdgeStrokes {
    fun forTheme(isDark: Boolean): EdgeStroke =
        EdgeStroke(1.dp, if (isDark) Color.White.copy(alpha = 0.15f) else Color.White.copy(alpha = 0.6f))
}

/** Draws [stroke] along [shape]'s outline at [alpha]. */
fun DrawScope.drawEdgeStroke(shape: Shape, stroke: EdgeStroke, alpha: Float) =
    drawOutline(shape.createOutline(size, layoutDirection, this), stroke.color, alpha, Stroke(stroke.width.toPx()))

/** Rounded-corner shape of glass surfaces. */
class GlassShape(
    topStart: CornerSize,
    topEnd: CornerSize,
    bottomEnd: CornerSize,
    bottomStart: CornerSize,
) : CornerBasedShape(topStart, topEnd, bottomEnd, bottomStart) {
    constructor(radius: Dp) : this(CornerSize(radius), CornerSize(radius), CornerSize(radius), CornerSize(radius))

    override fun copy(topStart: CornerSize, topEnd: CornerSize, bottomEnd: CornerSize, bottomStart: CornerSize) =
        GlassShape(topStart, topEnd, bottomEnd, bottomStart)

    override fun createOutline(
        size: Size,
        topStart: Float,
        topEnd: Float,
        bottomEnd: Float,
        bottomStart: Float,
        layoutDirection: LayoutDirection,
    ): Outline {
        val ltr = layoutDirection == LayoutDirection.Ltr
        return Outline.Rounded(
            RoundRect(
                rect = size.toRect(),
                topLeft = CornerRadius(if (ltr) topStart else topEnd),
                topRight = CornerRadius(if (ltr) topEnd else topStart),
                bottomRight = CornerRadius(if (ltr) bottomEnd else bottomStart),
                bottomLeft = CornerRadius(if (ltr) bottomStart else bottomEnd),
            ),
        )
    }
}
