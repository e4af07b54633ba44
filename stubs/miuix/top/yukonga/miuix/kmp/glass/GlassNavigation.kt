/*
 * Stand-in for miuix's glass navigation bar, rail and icon button (top.yukonga.miuix.kmp.glass),
 * which are not served; the project's own glass files sit beside this package in src. The bar and
 * rail lay the basic navigation items over the backdrop, blurred and tinted with the surface
 * colour through io.github.kyant0:backdrop. The rail's width follows its state's expand progress,
 * which animates towards the expanded flag.
 */
package top.yukonga.miuix.kmp.glass

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.effects.blur
import top.yukonga.miuix.kmp.basic.IconButton
import top.yukonga.miuix.kmp.basic.NavigationBarItem
import top.yukonga.miuix.kmp.basic.NavigationRailItem
import top.yukonga.miuix.kmp.blur.LayerBackdrop
import top.yukonga.miuix.kmp.theme.MiuixTheme

class GlassNavigationItem(val icon: ImageVector, val label: String)

@Composable
private fun Modifier.glassSurface(backdrop: LayerBackdrop, shape: Shape): Modifier {
    val tint = MiuixTheme.colorScheme.surface.copy(alpha = 0.6f)
    return drawBackdrop(
        backdrop = backdrop,
        shape = { shape },
        effects = { blur(24.dp.toPx()) },
        highlight = null,
        shadow = null,
        onDrawSurface = { drawRect(tint) },
    )
}

@Composable
fun GlassNavigationBar(
    items: List<GlassNavigationItem>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    backdrop: LayerBackdrop,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .navigationBarsPadding()
            .padding(bottom = 12.dp)
            .fillMaxWidth()
            .height(64.dp)
            .glassSurface(backdrop, CircleShape),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        items.forEachIndexed { index, item ->
            NavigationBarItem(selected = index == selectedIndex, onClick = { onSelect(index) }, icon = item.icon, label = item.label)
        }
    }
}

/** progress runs from 0 (collapsed) to 1 (expanded) and follows expanded while the rail is shown. */
class GlassNavigationRailState(expanded: Boolean) {
    var expanded by mutableStateOf(expanded)
    internal val animatedProgress = Animatable(if (expanded) 1f else 0f)
    val progress: Float get() = animatedProgress.value
}

@Composable
fun rememberGlassNavigationRailState(expanded: Boolean): GlassNavigationRailState =
    remember { GlassNavigationRailState(expanded) }

object GlassNavigationRailDefaults {
    val Margin = 12.dp
    val ExpandedWidth = 200.dp
}

@Composable
fun GlassNavigationRail(
    items: List<GlassNavigationItem>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    backdrop: LayerBackdrop,
    state: GlassNavigationRailState,
) {
    LaunchedEffect(state.expanded) { state.animatedProgress.animateTo(if (state.expanded) 1f else 0f) }
    Column(
        modifier = Modifier
            .systemBarsPadding()
            .padding(GlassNavigationRailDefaults.Margin)
            .fillMaxHeight()
            .width(GlassNavigationRailDefaults.ExpandedWidth * state.progress)
            .clip(RoundedCornerShape(24.dp))
            .glassSurface(backdrop, RoundedCornerShape(24.dp))
            .padding(vertical = 12.dp)
            .wrapContentWidth(Alignment.Start, unbounded = true)
            .width(GlassNavigationRailDefaults.ExpandedWidth),
    ) {
        items.forEachIndexed { index, item ->
            NavigationRailItem(selected = index == selectedIndex, onClick = { onSelect(index) }, icon = item.icon, label = item.label)
        }
    }
}

@Composable
fun GlassIconButton(onClick: () -> Unit, content: @Composable () -> Unit) {
    IconButton(onClick, Modifier.background(MiuixTheme.colorScheme.surface.copy(alpha = 0.6f), CircleShape), content)
}
