/*
 * Draws glass surfaces. glass samples a backdrop in a shape, saturates and blurs it, bends it at
 * the edge with a lens by the style's refraction, and lays the material's tint and the edge stroke
 * over it; glassOnActionBar does the same with the action bar's material beneath. glassShadow
 * draws a GlassShadow, given at GlassDefaults.sourceDensity, at the current density, and
 * dynamicGlassMaterial tints a material with the theme's surface when the scheme is dynamic.
 */
package top.yukonga.miuix.kmp.glass

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.effects.blur
import com.kyant.backdrop.effects.colorControls
import com.kyant.backdrop.effects.lens
import top.yukonga.miuix.kmp.blur.Backdrop
import top.yukonga.miuix.kmp.material.EdgeStroke
import top.yukonga.miuix.kmp.material.GlassDefaults
import top.yukonga.miuix.kmp.material.GlassMaterial
import top.yukonga.miuix.kmp.material.GlassShadow
import top.yukonga.miuix.kmp.material.GlassShape
import top.yukonga.miuix.kmp.material.GlassStyle
import top.yukonga.miuix.kmp.material.drawEdgeStroke
import top.yukonga.miuix.kmp.material.withUnderlayBlur
import top.yukonga.miuix.kmp.theme.MiuixTheme

/** Glass of [material] over [backdrop] in [shape], drawn at [alpha]; needs runtime shaders. */
fun Modifier.glass(
    backdrop: Backdrop,
    shape: GlassShape,
    style: GlassStyle,
    alpha: Float,
    material: GlassMaterial,
    stroke: EdgeStroke? = null,
): Modifier = graphicsLayer { this.alpha = alpha }.drawBackdrop(
    backdrop = backdrop,
    shape = { shape },
    effects = {
        // An underlay is blurred by whichever of the two radii is larger.
        val radius = maxOf(material.blurRadius, material.underlayBlur?.blurRadius ?: material.blurRadius)
        colorControls(saturation = material.saturation)
        blur(radius.toPx())
        lens(style.refractionHeight.toPx(), style.refractionAmount.toPx())
    },
    highlight = null,
    shadow = null,
    onDrawSurface = {
        material.underlayBlur?.let { drawRect(it.tint) }
        drawRect(material.tint)
        stroke?.let { drawEdgeStroke(shape, it, 1f) }
    },
)

/** [glass] with [actionBarMaterial] beneath [material], for glass on a bar that is not blurred. */
fun Modifier.glassOnActionBar(
    backdrop: Backdrop,
    shape: GlassShape,
    style: GlassStyle,
    alpha: Float,
    material: GlassMaterial,
    actionBarMaterial: GlassMaterial,
    stroke: EdgeStroke? = null,
): Modifier = glass(backdrop, shape, style, alpha, material.withUnderlayBlur(actionBarMaterial), stroke)

/** Draws [shadow] outside [shape] at [alpha]; no shadow leaves the modifier unchanged. */
fun Modifier.glassShadow(shape: Shape, shadow: GlassShadow?, alpha: () -> Float): Modifier =
    if (shadow == null) this else dropShadow(shape) {
        val scale = density / GlassDefaults.sourceDensity
        radius = shadow.radius * scale
        offset = Offset(shadow.offsetX * scale, shadow.offsetY * scale)
        color = shadow.color
        this.alpha = alpha().coerceIn(0f, 1f)
    }

/** With a dynamic scheme the tint takes the surface colour, keeping its own alpha. */
@Composable
fun dynamicGlassMaterial(material: GlassMaterial): GlassMaterial =
    if (MiuixTheme.isDynamicColor()) {
        material.copy(tint = MiuixTheme.colorScheme.surface.copy(alpha = material.tint.alpha))
    } else {
        material
    }
