/*
 * What the glass top app bar hands to its header buttons: the backdrop it samples and the one the
 * buttons should sample, the button material and the bar's underlay material, whether the bar
 * floats and how far the buttons' material has faded in, and the buttons' look. lensCountChange,
 * when set, is called with +1 and -1 as a button starts and stops sampling the bar's layer.
 */
package top.yukonga.miuix.kmp.glass.internal

import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import top.yukonga.miuix.kmp.blur.Backdrop
import top.yukonga.miuix.kmp.material.EdgeStroke
import top.yukonga.miuix.kmp.material.GlassMaterial
import top.yukonga.miuix.kmp.material.GlassShadow
import top.yukonga.miuix.kmp.material.GlassShape
import top.yukonga.miuix.kmp.material.GlassStyle

class GlassHeaderContext(
    val sampledBackdrop: Backdrop?,
    val buttonBackdrop: Backdrop?,
    val buttonMaterial: GlassMaterial,
    val actionBarUnderlayMaterial: GlassMaterial?,
    val underlayBlur: GlassMaterial?,
    val isFloating: Boolean,
    val alpha: Float,
    val materialProgress: State<Float>,
    val materialActive: Boolean,
    val style: GlassStyle,
    val buttonSize: Dp,
    val buttonShape: GlassShape,
    val fill: Color,
    val stroke: EdgeStroke,
    val buttonShadow: GlassShadow,
    val lensCountChange: ((Int) -> Unit)?,
)

/** The context of the enclosing glass top app bar, or null outside one. */
val LocalGlassHeaderContext = compositionLocalOf<GlassHeaderContext?> { null }
