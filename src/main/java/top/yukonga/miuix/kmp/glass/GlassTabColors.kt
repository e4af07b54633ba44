/*
 * Colours of a glass tab row: the track, the selected tab and its content, the other tabs'
 * content, the tint of the lens over the selected tab, and the alpha of the panel while idle.
 */
package top.yukonga.miuix.kmp.glass

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class GlassTabColors(
    val surfaceColor: Color,
    val selectedContainerColor: Color,
    val selectedContentColor: Color,
    val contentColor: Color,
    val unselectedContentColor: Color,
    val contentLensColor: Color,
    val idlePanelAlpha: Float,
)
