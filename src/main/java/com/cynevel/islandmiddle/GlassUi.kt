/*
 * Chooses between glass-effect and plain miuix bars for the top bar, bottom bar and side rail, and
 * holds the preference keys and bounds for the glass settings. A page gets a backdrop from
 * rememberPageBackdrop, records its content into it with recordPage, and passes that same backdrop
 * to each bar. A null backdrop makes the bars fall back to plain components. The state from
 * rememberRailState is shared by IslandNavigationRail and railContentClearance, so content moves
 * as the rail expands.
 */
package com.cynevel.islandmiddle

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.offset
import kotlin.math.roundToInt

import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.IconButton
import top.yukonga.miuix.kmp.basic.NavigationBar
import top.yukonga.miuix.kmp.basic.NavigationBarItem
import top.yukonga.miuix.kmp.basic.ScrollBehavior
import top.yukonga.miuix.kmp.basic.SmallTopAppBar
import top.yukonga.miuix.kmp.blur.LayerBackdrop
import top.yukonga.miuix.kmp.blur.layerBackdrop
import top.yukonga.miuix.kmp.blur.rememberLayerBackdrop
import top.yukonga.miuix.kmp.glass.GlassIconButton
import top.yukonga.miuix.kmp.glass.GlassNavigationBar
import top.yukonga.miuix.kmp.glass.GlassNavigationItem
import top.yukonga.miuix.kmp.glass.GlassNavigationRail
import top.yukonga.miuix.kmp.glass.GlassNavigationRailDefaults
import top.yukonga.miuix.kmp.glass.GlassNavigationRailState
import top.yukonga.miuix.kmp.glass.GlassTopAppBar
import top.yukonga.miuix.kmp.glass.rememberGlassNavigationRailState
import top.yukonga.miuix.kmp.icon.MiuixIcons
import top.yukonga.miuix.kmp.icon.extended.Refresh
import top.yukonga.miuix.kmp.material.isRuntimeShaderSupported

/**
 * Returns null unless glassAvailable is true, and that null is what switches every bar below to
 * its non-glass form.
 */
@Composable
fun rememberPageBackdrop(settings: UiGlassSettings): LayerBackdrop? =
    if (glassAvailable(settings)) rememberLayerBackdrop() else null

/**
 * The user setting and device support for runtime shaders must both hold; if either is false,
 * glass is off.
 */
fun glassAvailable(settings: UiGlassSettings): Boolean =
    settings.enabled && isRuntimeShaderSupported()

/**
 * With a null backdrop the modifier is returned unchanged, so nothing is recorded.
 */
fun Modifier.recordPage(backdrop: LayerBackdrop?): Modifier = backdrop?.let { layerBackdrop(it) } ?: this

@Composable
fun IslandTopBar(
    title: String,
    subtitle: String,
    scrollBehavior: ScrollBehavior,
    backdrop: LayerBackdrop?,
    onRestartSystemUi: () -> Unit,
) {
    // The glass bar needs the backdrop to blur the page content; both branches use the same
    // refresh action and scroll behavior.
    if (backdrop != null) {
        GlassTopAppBar(
            title = title,
            expandable = false,
            subtitle = subtitle,
            defaultWindowInsetsPadding = true,
            backdrop = backdrop,
            scrollBehavior = scrollBehavior,
            actions = {
                GlassIconButton(onClick = onRestartSystemUi) {
                    Icon(MiuixIcons.Refresh, contentDescription = "重启系统界面")
                }
            },
        )
    } else {
        SmallTopAppBar(
            title = title,
            subtitle = subtitle,
            actions = {
                IconButton(onClick = onRestartSystemUi) {
                    Icon(MiuixIcons.Refresh, contentDescription = "重启系统界面")
                }
            },
            scrollBehavior = scrollBehavior,
        )
    }
}

@Composable
fun IslandBottomBar(
    destinations: List<BottomDestination>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    backdrop: LayerBackdrop?,
) {
    if (backdrop != null) {
        GlassNavigationBar(
            items = destinations.map { GlassNavigationItem(it.icon, it.title) },
            selectedIndex = selectedIndex,
            onSelect = onSelect,
            backdrop = backdrop,
            modifier = Modifier.padding(horizontal = 12.dp),
        )
    } else {
        NavigationBar {
            destinations.forEachIndexed { index, item ->
                NavigationBarItem(
                    selected = selectedIndex == index,
                    onClick = remember(onSelect, index) { { onSelect(index) } },
                    icon = item.icon,
                    label = item.title,
                )
            }
        }
    }
}

@Composable
fun rememberRailState(): GlassNavigationRailState =
    rememberGlassNavigationRailState(expanded = true)

fun Modifier.railContentClearance(state: GlassNavigationRailState): Modifier =
    layout { measurable, constraints ->
        // Horizontal space taken by the expanded rail, scaled by its expansion progress
        val clearance =
            ((GlassNavigationRailDefaults.Margin + GlassNavigationRailDefaults.ExpandedWidth).toPx() *
                state.progress).roundToInt()
        // Content is measured with its maximum width reduced by the clearance, while this layout
        // keeps the full maximum width and places the content shifted right by the clearance,
        // mirrored in right-to-left layouts; for example, a rail width of 100 px at progress 0.5
        // gives 50 px, so the content starts at x = 50.
        val placeable = measurable.measure(constraints.offset(horizontal = -clearance))
        layout(constraints.maxWidth, placeable.height) { placeable.placeRelative(clearance, 0) }
    }

@Composable
fun IslandNavigationRail(
    destinations: List<BottomDestination>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    backdrop: LayerBackdrop?,
    state: GlassNavigationRailState,
) {
    // With no backdrop no rail is drawn at all, unlike the bars above, which have plain fallbacks.
    if (backdrop != null) {
        GlassNavigationRail(
            items = destinations.map { GlassNavigationItem(it.icon, it.title) },
            selectedIndex = selectedIndex,
            onSelect = onSelect,
            backdrop = backdrop,
            state = state,
        )
    }
}

/**
 * Preference keys and defaults for the glass settings: transparency defaults to 8 with a maximum
 * of 100, and blur radius defaults to 30 within 8 to 80.
 */
const val PREF_GLASS_ENABLED = "glass_enabled"
const val PREF_GLASS_TRANSPARENCY = "glass_transparency"
const val PREF_GLASS_BLUR_RADIUS = "glass_blur_radius"
const val DEFAULT_GLASS_ENABLED = true
const val DEFAULT_GLASS_TRANSPARENCY = 8L
const val DEFAULT_GLASS_BLUR_RADIUS = 30L
const val MAX_GLASS_TRANSPARENCY = 100L
const val MIN_GLASS_BLUR_RADIUS = 8L
const val MAX_GLASS_BLUR_RADIUS = 80L
