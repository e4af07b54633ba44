/*
 * Stand-in for miuix's blur package (top.yukonga.miuix.kmp.blur), which is not served. Backdrops,
 * their recording and the blur itself hand on to io.github.kyant0:backdrop. The progressive blur
 * is that library's uniform blur faded out by a vertical opacity mask rather than a blur whose
 * radius varies along the surface.
 */
package top.yukonga.miuix.kmp.blur

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.unit.Dp
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.effects.blur
import com.kyant.backdrop.backdrops.layerBackdrop as recordLayerBackdrop
import com.kyant.backdrop.backdrops.rememberLayerBackdrop as rememberBackdropLayer

typealias Backdrop = com.kyant.backdrop.Backdrop

typealias LayerBackdrop = com.kyant.backdrop.backdrops.LayerBackdrop

private val DrawContentOnly: ContentDrawScope.() -> Unit = { drawContent() }

/** A backdrop that records what [layerBackdrop] draws; [onDraw] decides how it is recorded. */
@Composable
fun rememberLayerBackdrop(onDraw: ContentDrawScope.() -> Unit = DrawContentOnly): LayerBackdrop =
    rememberBackdropLayer(onDraw = onDraw)

/** Records this node's drawing into [backdrop]. */
fun Modifier.layerBackdrop(backdrop: LayerBackdrop): Modifier = recordLayerBackdrop(backdrop)

/** Opacity of the blur at the top ([startOpacity]) and bottom ([endOpacity]) of the surface. */
data class ProgressiveBlur(val startOpacity: Float, val endOpacity: Float) {
    companion object {
        /** Full blur at the top, none at the bottom. */
        val top = ProgressiveBlur(startOpacity = 1f, endOpacity = 0f)
    }
}

/** A colour laid over the blur with [blendMode]. */
data class BlendColorEntry(val color: Color, val blendMode: BlendMode = BlendMode.SrcOver)

/** Colours laid over a blur, in order. */
data class BlurColors(val blendColors: List<BlendColorEntry>)

object BlurDefaults {
    fun blurColors(blendColors: List<BlendColorEntry>): BlurColors = BlurColors(blendColors)
}

/**
 * Draws [backdrop] blurred by [blurRadius] in [shape] with [colors] over it, faded from top to
 * bottom as [progressiveBlur] says. Draws nothing while [enabled] is false.
 */
fun Modifier.progressiveTextureBlur(
    backdrop: Backdrop,
    shape: Shape,
    blurRadius: Dp,
    progressiveBlur: ProgressiveBlur,
    colors: BlurColors,
    enabled: Boolean,
): Modifier = if (!enabled) this else drawBackdrop(
    backdrop = backdrop,
    shape = { shape },
    effects = { blur(blurRadius.toPx()) },
    highlight = null,
    shadow = null,
    onDrawBackdrop = { drawBlurred ->
        // The blur and its colours go into one layer, then the gradient keeps its alpha of them.
        drawIntoCanvas { canvas ->
            canvas.saveLayer(size.toRect(), Paint())
            drawBlurred()
            colors.blendColors.forEach { drawRect(it.color, blendMode = it.blendMode) }
            drawRect(
                Brush.verticalGradient(
                    0f to Color.Black.copy(alpha = progressiveBlur.startOpacity),
                    1f to Color.Black.copy(alpha = progressiveBlur.endOpacity),
                    startY = 0f,
                    endY = size.height,
                ),
                blendMode = BlendMode.DstIn,
            )
            canvas.restore()
        }
    },
)
