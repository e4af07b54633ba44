/*
 * The values a glass popup is laid out and drawn with: where placeGlassPopup put it, the size
 * limits, the look, and the frame (rect and corner radius) the caller gives for a measured panel.
 * MeasuredPanel carries the last frame from measurement to placement and to the shape, whose
 * corners (MeasuredCorner) read its radius. PopupIntrinsicCache keeps the content's intrinsic
 * width and height until one of the values it was asked with changes.
 */
package top.yukonga.miuix.kmp.glass

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import top.yukonga.miuix.kmp.material.EdgeStroke
import top.yukonga.miuix.kmp.material.GlassMaterial
import top.yukonga.miuix.kmp.material.GlassShadow
import top.yukonga.miuix.kmp.material.GlassStyle

/** The popup's rect in the window, and whether it opens downward from its anchor. */
data class GlassPopupPlacement(val rect: Rect, val below: Boolean)

/** Width and height limits of a popup panel, and the margin a scrollable one keeps free. */
data class GlassPopupSizing(val minWidth: Dp, val maxWidth: Dp, val maxHeight: Dp, val safeMargin: Dp)

/** How a popup panel is drawn; [containerColor] fills it where glass cannot be drawn. */
data class GlassPopupVisuals(
    val material: GlassMaterial,
    val style: GlassStyle,
    val alpha: Float,
    val stroke: EdgeStroke?,
    val shadow: GlassShadow?,
    val containerColor: Color,
)

/** The panel's rect in the window and its corner radius, both in px. */
data class GlassPopupFrame(val rect: Rect, val cornerRadius: Float)

/** The last measured frame and the content's natural size ([end]). */
class MeasuredPanel {
    var rect = Rect.Zero
    var cornerRadius = 0f
    var end = Size.Zero
}

/** A corner whose radius is the panel's last measured one. */
class MeasuredCorner(private val panel: MeasuredPanel) : CornerSize {
    override fun toPx(shapeSize: Size, density: Density) = panel.cornerRadius
}

class PopupIntrinsicCache {
    private class Entry {
        var key: List<Any>? = null
        var value = 0

        fun get(key: List<Any>, compute: () -> Int): Int {
            if (key != this.key) {
                value = compute()
                this.key = key
            }
            return value
        }
    }

    private val width = Entry()
    private val height = Entry()

    fun width(token: Any, maxWidth: Int, maxHeight: Int, count: Int, compute: () -> Int): Int =
        width.get(listOf(token, maxWidth, maxHeight, count), compute)

    fun height(token: Any, width: Int, maxHeight: Int, count: Int, compute: () -> Int): Int =
        height.get(listOf(token, width, maxHeight, count), compute)
}

/** The popup's content column. */
@Composable
fun GlassPopupColumn(content: @Composable ColumnScope.() -> Unit, modifier: Modifier = Modifier) {
    Column(modifier = modifier, content = content)
}
