/*
 * Supplies the layout sizes and the theme-derived material, edge stroke, shape and color presets
 * that a glass tab row uses. Each composable here decides dark mode the same way, by whether the
 * color scheme's background luminance is below 0.5. The two color presets read the theme values
 * they need during composition and build their GlassTabColors inside remember. The remember is
 * keyed on exactly those values, so a new instance is made only when one of them changes. Every
 * member marked @Composable must be called from composition, because it reads MiuixTheme.
 */
package top.yukonga.miuix.kmp.glass

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.material.EdgeStroke
import top.yukonga.miuix.kmp.material.GlassEdgeStrokes
import top.yukonga.miuix.kmp.material.GlassMaterial
import top.yukonga.miuix.kmp.material.GlassMaterials
import top.yukonga.miuix.kmp.material.GlassShape
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * Default sizing, shape, material, stroke and colors for [GlassTabRow]. Material, stroke and colors are derived from the current theme.
 */
object GlassTabRowDefaults {

    /** Outer track height (the pill height). */
    val Height = 40.dp

    /** Track height used by the neutral preset. */
    val NeutralHeight = 35.dp

    /** Inner item padding, horizontal. */
    val TabPaddingHorizontal = 16.dp

    /** Inner item padding, vertical. */
    val TabPaddingVertical = 6.dp

    /** Spacing between tabs. */
    val TabGap = 12.dp

    /** Resting material of the bar surface — the puredThinGlass recipe, scheme-adaptive. */
    @Composable
    fun material(): GlassMaterial {
        // A black background, with luminance 0, counts as dark and a white one, with luminance 1,
        // counts as light; the dark or light puredThinGlass recipe is then passed through
        // dynamicGlassMaterial.
        val isDark = MiuixTheme.colorScheme.background.luminance() < 0.5f
        return dynamicGlassMaterial(GlassMaterials.puredThinGlass(isDark))
    }

    /** The surface's single EdgeStroke, scheme-adaptive. */
    @Composable
    fun stroke(): EdgeStroke {
        // This uses the same threshold as material(), so the stroke always matches the material's
        // dark or light choice.
        val isDark = MiuixTheme.colorScheme.background.luminance() < 0.5f
        return GlassEdgeStrokes.forTheme(isDark)
    }

    /** Alpha of the tint composited over the surface to build the dark-mode track color of the selected preset. */
    private val RestingAlpha = 0.067f

    /** Track shape — a pill whose corner radius is half of [height]. */
    @Composable
    fun shape(height: Dp = GlassTabRowDefaults.Height): GlassShape = remember(height) {
        // The result is keyed on height, so with the default 40.dp the shape is built once with a
        // corner radius of 20.dp and reused across recompositions.
        GlassShape(height / 2)
    }

    /**
     * Colors of the selected preset: the selected tab uses [selectedContainerColor] and the track is built from the theme's surface colors.
     */
    @Composable
    fun primaryColors(
        selectedContainerColor: Color = MiuixTheme.colorScheme.primary,
        containerColor: Color = Color.Transparent,
    ): GlassTabColors {
        // Theme values are read here, outside remember, because composition locals can only be
        // read in composable scope; each one is also a remember key below.
        val isDark = MiuixTheme.colorScheme.background.luminance() < 0.5f
        val isDynamic = MiuixTheme.isDynamicColor()
        val surface = MiuixTheme.colorScheme.surface
        val surfaceContainer = MiuixTheme.colorScheme.surfaceContainer
        val onPrimary = MiuixTheme.colorScheme.onPrimary
        val onSurface = MiuixTheme.colorScheme.onSurface
        val onSurfaceVariant = MiuixTheme.colorScheme.onSurfaceVariantSummary
        return remember(isDark, isDynamic, selectedContainerColor, containerColor, surface, surfaceContainer, onPrimary, onSurface, onSurfaceVariant) {
            // onPrimary is dimmed only for a static dark scheme whose onPrimary is exactly White,
            // which gives White at 0.8 alpha; in every other case it is used unchanged.
            val onSelected = if (isDynamic || !isDark || onPrimary != Color.White) onPrimary else onPrimary.copy(alpha = 0.8f)
            // In dark mode the track is a 6.7% tint, onSurface when dynamic and white otherwise,
            // laid over surface; light mode uses surfaceContainer when dynamic and plain white
            // otherwise. The containerColor parameter is passed through as contentColor.
            GlassTabColors(
                surfaceColor = if (isDark) {
                    (if (isDynamic) onSurface else Color.White)
                        .copy(alpha = RestingAlpha)
                        .compositeOver(surface)
                } else if (isDynamic) surfaceContainer else Color.White,
                selectedContainerColor = selectedContainerColor,
                selectedContentColor = onSelected,
                contentColor = containerColor,
                unselectedContentColor = onSurfaceVariant,
                contentLensColor = if (isDark) {
                    // The lens tint is white at 16% in dark mode and black at 5% in light mode.
                    Color.White.copy(alpha = 0.16f)
                } else {
                    Color.Black.copy(alpha = 0.05f)
                },
                idlePanelAlpha = 1f,
            )
        }
    }

    /**
     * Colors of the neutral preset: a tinted track with a solid, per-scheme selected tab.
     */
    @Composable
    fun neutralColors(): GlassTabColors {
        val isDark = MiuixTheme.colorScheme.background.luminance() < 0.5f
        val isDynamic = MiuixTheme.isDynamicColor()
        val surface = MiuixTheme.colorScheme.surface
        val onSurface = MiuixTheme.colorScheme.onSurface
        // Only four theme values feed this preset, so those four are the only keys.
        return remember(isDark, isDynamic, surface, onSurface) {
            // The track is a 6% tint over surface: onSurface when dynamic, white on a dark scheme
            // and black on a light one.
            GlassTabColors(
                surfaceColor = (if (isDynamic) onSurface else if (isDark) Color.White else Color.Black)
                    .copy(alpha = 0.06f)
                    .compositeOver(surface),
                selectedContainerColor = if (isDynamic) onSurface else if (isDark) Color(0xFFE6E6E6) else Color(0xFF383838),
                selectedContentColor = if (!isDynamic) {
                    // The static selected text takes the opposite shade to the selected container:
                    // black on the dark scheme's light container and white on the light scheme's
                    // dark one.
                    if (isDark) Color.Black else Color.White
                } else {
                    // When dynamic, the container is onSurface, so surface is used as its
                    // contrasting content color.
                    surface
                },
                contentColor = Color.Transparent,
                unselectedContentColor = onSurface,
                contentLensColor = if (isDark) {
                    // These are the same lens values as in the primary preset.
                    Color.White.copy(alpha = 0.16f)
                } else {
                    Color.Black.copy(alpha = 0.05f)
                },
                idlePanelAlpha = 0f,
            )
        }
    }
}
