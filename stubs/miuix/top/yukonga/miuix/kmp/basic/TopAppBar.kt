/*
 * Stand-in for miuix's top app bars and their scroll behavior (top.yukonga.miuix.kmp.basic), which
 * is not served. The scroll behavior's nested scroll connection collapses the large title while
 * content scrolls up and expands it again when content is pulled down at its top; the small title
 * fades in as the large one collapses.
 */
package top.yukonga.miuix.kmp.basic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import kotlin.math.roundToInt
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * heightOffset runs from heightOffsetLimit (large title fully collapsed) to 0 (expanded); the bar
 * sets the limit to minus its large title's height. contentOffset adds up the scroll the content
 * consumed (negative once scrolled down). Nothing here overscrolls, so overscrollOffset stays 0.
 */
class TopAppBarState {
    var heightOffsetLimit by mutableFloatStateOf(0f)
    var heightOffset by mutableFloatStateOf(0f)
    var contentOffset by mutableFloatStateOf(0f)
    var overscrollOffset by mutableFloatStateOf(0f)
    val collapsedFraction: Float
        get() = if (heightOffsetLimit != 0f) heightOffset / heightOffsetLimit else 0f
}

class ScrollBehavior(val state: TopAppBarState) {
    val nestedScrollConnection: NestedScrollConnection = object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            if (available.y >= 0f) return Offset.Zero
            val old = state.heightOffset
            state.heightOffset = (old + available.y).coerceIn(state.heightOffsetLimit, 0f)
            return Offset(0f, state.heightOffset - old)
        }

        override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
            state.contentOffset += consumed.y
            if (available.y <= 0f) return Offset.Zero
            val old = state.heightOffset
            state.heightOffset = (old + available.y).coerceIn(state.heightOffsetLimit, 0f)
            return Offset(0f, state.heightOffset - old)
        }
    }
}

@Composable
fun MiuixScrollBehavior(): ScrollBehavior = remember { ScrollBehavior(TopAppBarState()) }

object TopAppBarDefaults {
    val collapsedHeight = 56.dp
    val titlePadding = 24.dp
    val navigationIconPadding = 12.dp
    val actionIconPadding = 12.dp
}

/**
 * A row of navigation icon, small title (with the subtitle under it when not expandable) and
 * actions, then (when expandable) the large title and subtitle, whose shown height shrinks by the
 * scroll state's heightOffset, then bottomContent.
 * The small title shows in proportion to the collapse, blurred by titleBlurRadius while half
 * shown; centerObstructionStart caps its width.
 */
@Composable
fun TopAppBarLayout(
    title: String,
    color: Color,
    titleColor: Color,
    largeTitleColor: Color,
    subtitle: String,
    subtitleColor: Color,
    navigationIcon: @Composable () -> Unit,
    actions: @Composable RowScope.() -> Unit,
    titlePadding: Dp,
    navigationIconPadding: Dp,
    actionIconPadding: Dp,
    scrollBehavior: ScrollBehavior?,
    modifier: Modifier,
    expandable: Boolean,
    largeTitle: String,
    titleBlurRadius: Dp,
    defaultWindowInsetsPadding: Boolean,
    titleAlpha: () -> Float,
    centerObstructionStart: Dp,
    bottomContent: @Composable () -> Unit,
) {
    val state = scrollBehavior?.state
    val shown = if (expandable) state?.collapsedFraction ?: 0f else 1f
    Column(
        modifier = modifier
            .background(color)
            .then(if (defaultWindowInsetsPadding) Modifier.windowInsetsPadding(WindowInsets.statusBars) else Modifier),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().height(TopAppBarDefaults.collapsedHeight),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.padding(start = navigationIconPadding)) { navigationIcon() }
            Column(Modifier.weight(1f).padding(horizontal = titlePadding)) {
                Text(
                    text = title,
                    modifier = Modifier
                        .then(if (centerObstructionStart.isSpecified) Modifier.widthIn(max = centerObstructionStart) else Modifier)
                        .graphicsLayer { alpha = shown * titleAlpha() }
                        .then(if (shown in 0.01f..0.99f) Modifier.blur(titleBlurRadius * (1f - shown)) else Modifier),
                    color = titleColor,
                    style = MiuixTheme.textStyles.title3,
                )
                if (!expandable && subtitle.isNotEmpty()) Text(subtitle, color = subtitleColor, style = MiuixTheme.textStyles.footnote1)
            }
            Row(Modifier.padding(end = actionIconPadding), verticalAlignment = Alignment.CenterVertically, content = actions)
        }
        if (expandable) {
            Layout(
                content = {
                    Column(Modifier.padding(start = titlePadding, end = titlePadding, bottom = 12.dp)) {
                        Text(largeTitle, color = largeTitleColor, fontWeight = FontWeight.Medium, style = MiuixTheme.textStyles.title2)
                        if (subtitle.isNotEmpty()) Text(subtitle, color = subtitleColor, style = MiuixTheme.textStyles.footnote1)
                    }
                },
                modifier = Modifier.clipToBounds().graphicsLayer { alpha = 1f - shown },
            ) { measurables, constraints ->
                val placeable = measurables[0].measure(constraints.copy(minHeight = 0, maxHeight = Constraints.Infinity))
                state?.heightOffsetLimit = -placeable.height.toFloat()
                val height = (placeable.height + (state?.heightOffset ?: 0f)).roundToInt().coerceAtLeast(0)
                layout(placeable.width, height) { placeable.place(0, height - placeable.height) }
            }
        }
        bottomContent()
    }
}

/** With a largeTitle the bar expands to show it; without one it is the small row alone. */
@Composable
fun SmallTopAppBar(
    title: String,
    largeTitle: String? = null,
    subtitle: String = "",
    actions: @Composable RowScope.() -> Unit = {},
    scrollBehavior: ScrollBehavior? = null,
) {
    TopAppBarLayout(
        title = title,
        color = MiuixTheme.colorScheme.background,
        titleColor = MiuixTheme.colorScheme.onSurface,
        largeTitleColor = MiuixTheme.colorScheme.onSurface,
        subtitle = subtitle,
        subtitleColor = MiuixTheme.colorScheme.onSurfaceVariantSummary,
        navigationIcon = {},
        actions = actions,
        titlePadding = TopAppBarDefaults.titlePadding,
        navigationIconPadding = TopAppBarDefaults.navigationIconPadding,
        actionIconPadding = TopAppBarDefaults.actionIconPadding,
        scrollBehavior = scrollBehavior,
        modifier = Modifier.fillMaxWidth(),
        expandable = largeTitle != null,
        largeTitle = largeTitle ?: title,
        titleBlurRadius = 0.dp,
        defaultWindowInsetsPadding = true,
        titleAlpha = { 1f },
        centerObstructionStart = Dp.Unspecified,
        bottomContent = {},
    )
}
