/*
 * Places anchored glass popups inside the window and draws them. placeGlassPopup turns an anchor
 * rect and a panel size into a clamped rect plus an up or down direction, using bounds from
 * rememberGlassWindowBounds that leave out cutouts and system bars. In GlassPopupSurface, a custom
 * MeasurePolicy measures the content and asks the caller's frame lambda for the panel rect and
 * corner radius, then stores them in a shared MeasuredPanel. The layout modifier reads that rect
 * and hostOrigin to offset the panel, and the shape is built from the same panel object.
 * GlassPopupBackground draws either a shader-backed glass surface or a plain colour fill.
 */
package top.yukonga.miuix.kmp.glass

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.captionBar
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.LayerOutsets
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.util.fastRoundToInt
import top.yukonga.miuix.kmp.blur.Backdrop
import top.yukonga.miuix.kmp.material.GlassDefaults
import top.yukonga.miuix.kmp.material.GlassMaterial
import top.yukonga.miuix.kmp.material.GlassShadow
import top.yukonga.miuix.kmp.material.GlassShape
import top.yukonga.miuix.kmp.material.drawEdgeStroke
import top.yukonga.miuix.kmp.material.isRuntimeShaderSupported

/** Padding around the windowed panel for the caller's drawn shadow. */
internal fun Density.popupShadowOutsets(shadow: GlassShadow?): LayerOutsets {
    // With no shadow the layer is not enlarged at all.
    if (shadow == null) return LayerOutsets.Zero
    // Shadow values are defined at GlassDefaults.sourceDensity; e.g. at twice that density a
    // radius of 10 becomes 20 px.
    val scale = density / GlassDefaults.sourceDensity
    // The blur radius is never less than 1 px.
    val radius = (shadow.radius * scale).coerceAtLeast(1f)
    val offsetX = shadow.offsetX * scale
    val offsetY = shadow.offsetY * scale
    // Each side grows by the radius, shifted by the offset and clamped at zero: radius 20 and
    // offsetY 8 give top 12 px and bottom 28 px.
    return LayerOutsets(
        left = (radius - offsetX).coerceAtLeast(0f).toDp(),
        top = (radius - offsetY).coerceAtLeast(0f).toDp(),
        right = (radius + offsetX).coerceAtLeast(0f).toDp(),
        bottom = (radius + offsetY).coerceAtLeast(0f).toDp(),
    )
}

/**
 * Returns the popup's left edge in px; any alignment other than Start or CenterHorizontally is
 * treated as End.
 */
internal fun alignPopupLeft(
    anchorLeft: Float,
    anchorRight: Float,
    width: Float,
    direction: LayoutDirection,
    horizontalAlignment: Alignment.Horizontal,
): Float = when (horizontalAlignment) {
    // Start follows layout direction: left edges align in LTR, right edges align in RTL.
    Alignment.Start -> if (direction == LayoutDirection.Ltr) anchorLeft else anchorRight - width
    // Anchor 100..300 with width 80 gives (400 - 80) / 2 = 160, so the popup is centred on 200.
    Alignment.CenterHorizontally -> (anchorLeft + anchorRight - width) * 0.5f
    else -> if (direction == LayoutDirection.Ltr) anchorRight - width else anchorLeft
}

/**
 * Places an anchored popup inside the drawable window bounds.
 */
internal fun placeGlassPopup(
    anchor: Rect,
    size: Size,
    margin: Float,
    window: Rect,
    direction: LayoutDirection,
    horizontalAlignment: Alignment.Horizontal = Alignment.End,
): GlassPopupPlacement {
    // The upper bound is raised to at least the lower bound so coerceIn cannot throw; with window
    // 0..400, margin 16 and width 500, left becomes 16.
    val horizontal = alignPopupLeft(anchor.left, anchor.right, size.width, direction, horizontalAlignment)
    val left = horizontal
        .coerceIn(window.left + margin, (window.right - size.width - margin).coerceAtLeast(window.left + margin))
    // The top limit is normally the window top plus margin, but it drops to the anchor's top when
    // the anchor sits higher, and never goes above the window top.
    val minTop = (window.top + margin).coerceAtMost(anchor.top).coerceAtLeast(window.top)
    // Room below is measured from the anchor's top and room above from its bottom, because the
    // popup overlaps the anchor rather than sitting beside it.
    val availableBelow = window.bottom - margin - anchor.top
    val availableAbove = anchor.bottom - minTop
    // Opens downward when it fits, or when below has at least as much room as above, so ties go
    // downward.
    val below = availableBelow >= size.height || availableBelow >= availableAbove
    // Downward aligns the top edges; upward aligns the popup's bottom with the anchor's bottom.
    val desiredTop = if (below) anchor.top else anchor.bottom - size.height
    val top = desiredTop
        .coerceIn(minTop, (window.bottom - size.height - margin).coerceAtLeast(minTop))
    return GlassPopupPlacement(Rect(left, top, left + size.width, top + size.height), below)
}

/**
 * Builds the window rect in px with the left and right cutouts, the status bar at the top, and the
 * navigation and caption bars at the bottom removed.
 */
@Composable
internal fun rememberGlassWindowBounds(): IntRect {
    val density = LocalDensity.current
    val direction = LocalLayoutDirection.current
    val cutout = WindowInsets.displayCutout
    val statusBars = WindowInsets.statusBars
    val navigationBars = WindowInsets.navigationBars
    val captionBar = WindowInsets.captionBar
    val size = LocalWindowInfo.current.containerSize
    // Recomputed when density, direction, any of these insets, or the container size changes.
    return remember(direction, density, cutout, statusBars, navigationBars, captionBar, size) {
        IntRect(
            cutout.getLeft(density, direction),
            statusBars.getTop(density),
            size.width - cutout.getRight(density, direction),
            size.height - navigationBars.getBottom(density) - captionBar.getBottom(density),
        )
    }
}

/**
 * Full-screen dismiss host plus a glass panel whose geometry comes from [frame]. The panel width
 * is predicted from the content's intrinsic width; [overlay] is drawn after the content, and
 * non-interactive panels clear their semantics and consume all pointer input.
 */
@Composable
internal fun GlassPopupSurface(
    onDismissRequest: () -> Unit,
    backdrop: Backdrop?,
    sizing: GlassPopupSizing,
    visuals: GlassPopupVisuals,
    contentPadding: PaddingValues,
    panelLayer: GraphicsLayerScope.() -> Unit,
    overlay: DrawScope.() -> Unit,
    frame: Density.(panel: Size, anchor: Rect) -> GlassPopupFrame,
    contentLayer: GraphicsLayerScope.(panel: Size, rect: Rect) -> Unit,
    modifier: Modifier = Modifier,
    reveal: Modifier = Modifier,
    shadowAlpha: () -> Float = { visuals.alpha },
    surface: (@Composable BoxScope.(shape: GlassShape) -> Unit)? = null,
    onMeasured: ((Size) -> Unit)? = null,
    interactive: Boolean = true,
    scrollable: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The pointerInput(Unit) block below is never restarted, so it reads the latest callback
    // through this state.
    val onDismiss by rememberUpdatedState(onDismissRequest)
    val windowBounds = rememberGlassWindowBounds()
    val window = remember(windowBounds) {
        Rect(
            windowBounds.left.toFloat(),
            windowBounds.top.toFloat(),
            windowBounds.right.toFloat(),
            windowBounds.bottom.toFloat(),
        )
    }
    // The host's position in the window. Measurement and placement read it as state, so a change
    // in origin runs them again.
    val hostOrigin = remember { mutableStateOf(Offset.Zero) }

    // Any first down dismisses the popup, even a down already consumed elsewhere.
    Box(modifier = Modifier.fillMaxSize().pointerInput(Unit) {
        awaitEachGesture {
            awaitFirstDown(requireUnconsumed = false)
            onDismiss()
        }
    })

    val density = LocalDensity.current
    val shadow = visuals.shadow
    // Outsets are recomputed only when the shadow or density changes.
    val shadowOutsets = remember(shadow, density) { density.popupShadowOutsets(shadow) }
    // Panel geometry shared by measurement, placement and the shape's corners.
    val panel = remember { MeasuredPanel() }
    // Caches the intrinsic width and height so the content is not re-queried on every measure.
    val intrinsicCache = remember { PopupIntrinsicCache() }
    // Gets a new identity whenever a different content lambda arrives, which invalidates the cache
    // entries keyed by it.
    val contentToken = remember(content) { Any() }

    // The shape is built once per panel and passes the panel to its corners through
    // MeasuredCorner.
    val panelShape = remember(panel) {
        val corner = MeasuredCorner(panel)
        GlassShape(corner, corner, corner, corner)
    }
    // The order matters. The layout step positions the panel, and the graphics layer adds the
    // shadow outsets so the shadow is not cut off. The shadow is applied before clip so it draws
    // outside the shape, and overlay draws over the clipped content.
    val positionedModifier = modifier
        .onGloballyPositioned { hostOrigin.value = it.positionInWindow() }
        .layout { measurable, constraints ->
            val placeable = measurable.measure(constraints)
            // The host takes the full constraint size and the panel is offset inside it:
            // panel.rect.left 120 with host x 20 places it at 100.
            layout(constraints.maxWidth, constraints.maxHeight) {
                placeable.place(
                    (panel.rect.left - hostOrigin.value.x).fastRoundToInt(),
                    (panel.rect.top - hostOrigin.value.y).fastRoundToInt(),
                )
            }
        }
        .graphicsLayer {
            this.panelLayer()
            outsets = shadowOutsets
        }
        .then(reveal)
        .glassShadow(panelShape, visuals.shadow, shadowAlpha)
        .clip(panelShape)
        .drawWithContent {
            drawContent()
            overlay()
        }
    // A non-interactive panel clears its semantics. On the Initial pass it consumes every change
    // from the first down until all pointers lift, so its children only ever see consumed events.
    val interactiveModifier = if (interactive) positionedModifier
    else positionedModifier
        .clearAndSetSemantics {}
        .pointerInput(Unit) {
            awaitEachGesture {
                awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                do {
                    val ev = awaitPointerEvent(pass = PointerEventPass.Initial)
                    ev.changes.forEach { it.consume() }
                } while (ev.changes.any { it.pressed })
            }
        }

    // The policy is rebuilt whenever any captured input changes.
    val measureWithAnchor = remember(scrollable, sizing, intrinsicCache, contentToken, panel, onMeasured, window, frame, contentLayer) {
        MeasurePolicy { measurables, outerConstraints ->
            // Scrollable panels keep the safe margin free on both sides of the available space.
            val margin = if (scrollable) sizing.safeMargin.roundToPx() shl 1 else 0
            // Neither limit goes negative, and minWidth is capped at maxWidth so the coerceIn
            // below stays valid.
            val maxWidth = sizing.maxWidth.roundToPx().coerceAtMost((outerConstraints.maxWidth - margin).coerceAtLeast(0))
            val minWidth = sizing.minWidth.roundToPx().coerceAtMost(maxWidth)
            var maxHeight = sizing.maxHeight.roundToPx().coerceAtMost((outerConstraints.maxHeight - margin).coerceAtLeast(0))
            // measurables[1] is the content column and [0] the background. An intrinsic width of
            // 180 with minWidth 200 yields 200.
            val width = intrinsicCache.width(
                contentToken,
                maxWidth,
                maxHeight,
                measurables.size,
            ) { measurables[1].maxIntrinsicWidth(maxHeight) }.coerceIn(minWidth, maxWidth)
            // A scrollable panel shrinks to the content's height at this width when that is under
            // the cap, and verticalScroll takes any overflow.
            if (scrollable) {
                maxHeight = intrinsicCache.height(
                    contentToken,
                    width,
                    maxHeight,
                    measurables.size,
                ) { measurables[1].minIntrinsicHeight(width) }.coerceAtMost(maxHeight)
            }
            // Content gets an exact width and a height from 0 to maxHeight.
            val contentPlaceable = measurables[1].measure(Constraints(width, width, 0, maxHeight))
            // The content's natural size, which is handed to onMeasured and frame.
            panel.end = Size(contentPlaceable.width.toFloat(), contentPlaceable.height.toFloat())
            onMeasured?.invoke(panel.end)
            // Host bounds in window coordinates, clipped to the drawable window.
            val anchor = Rect(
                left = maxOf(window.left, hostOrigin.value.x),
                top = maxOf(window.top, hostOrigin.value.y),
                right = minOf(window.right, hostOrigin.value.x + outerConstraints.maxWidth).coerceAtLeast(window.left),
                bottom = minOf(window.bottom, hostOrigin.value.y + outerConstraints.maxHeight).coerceAtLeast(window.top),
            )
            // Runs during measurement and stores the rect and corner radius that the layout
            // modifier and the shape read afterwards.
            val sized = frame(panel.end, anchor).also {
                panel.rect = it.rect
                panel.cornerRadius = it.cornerRadius
            }
            val rect = sized.rect
            // The outer size comes from the frame rect rather than the content, rounded and never
            // negative.
            val outerWidth = (rect.right - rect.left).fastRoundToInt().coerceAtLeast(0)
            val outerHeight = (rect.bottom - rect.top).fastRoundToInt().coerceAtLeast(0)
            // The panel's offset from the host, the same value the layout modifier rounds when it
            // places the panel.
            val dx = rect.left - hostOrigin.value.x
            val dy = rect.top - hostOrigin.value.y
            // The background fills the frame rect exactly.
            val background = measurables[0].measure(
                Constraints.fixed(outerWidth, outerHeight),
            )
            layout(outerWidth, outerHeight) {
                background.place(0, 0)
                // contentLayer receives the content size and the frame rect. The translation
                // assignments after it overwrite any translation it set: dx 100.4 places at 100
                // and shifts the layer by 0.4.
                contentPlaceable.placeWithLayer(0, 0) {
                    // The sub-pixel remainder of the rounded layout offset goes into the layer.
                    this.transformOrigin = TransformOrigin(0f, 0f)
                    this.contentLayer(panel.end, panel.rect)
                    val shiftX = dx - dx.fastRoundToInt().toFloat()
                    val shiftY = dy - dy.fastRoundToInt().toFloat()
                    this.translationX = shiftX
                    this.translationY = shiftY
                }
            }
        }
    }

    Layout(
        content = {
            Box(contentAlignment = Alignment.TopStart) {
                // A caller-supplied surface replaces the default background and receives the same
                // shape.
                if (surface != null) surface(panelShape)
                else GlassPopupBackground(backdrop, panelShape, visuals)
            }
            val scrollModifier = if (scrollable) {
                // Padding is applied inside the scroll so it scrolls with the content.
                Modifier.verticalScroll(rememberScrollState())
            } else {
                Modifier
            }
            GlassPopupColumn(
                content = content,
                modifier = Modifier.then(scrollModifier).padding(contentPadding),
            )
        },
        modifier = interactiveModifier,
        measurePolicy = measureWithAnchor,
    )
}

/**
 * Drawn menu surface. Without runtime shader, keeps [visuals]'s stroke; with runtime shader,
 * material + border are rendered by `glass(...)`, or by `glassOnActionBar(...)` when an
 * [underlayMaterial] is given.
 */
@Composable
internal fun BoxScope.GlassPopupBackground(
    backdrop: Backdrop?,
    shape: GlassShape,
    visuals: GlassPopupVisuals,
    modifier: Modifier = Modifier,
    underlayMaterial: GlassMaterial? = null,
) {
    // The shader path runs only with a backdrop and runtime shader support; an underlayMaterial
    // switches it to glassOnActionBar.
    val surface = if (backdrop != null && isRuntimeShaderSupported()) {
        underlayMaterial?.let {
            modifier.glassOnActionBar(
                backdrop = backdrop,
                shape = shape,
                style = visuals.style,
                alpha = visuals.alpha,
                material = visuals.material,
                actionBarMaterial = it,
                stroke = visuals.stroke,
            )
        } ?: modifier.glass(
            backdrop = backdrop,
            shape = shape,
            style = visuals.style,
            alpha = visuals.alpha,
            material = visuals.material,
            stroke = visuals.stroke,
        )
    } else {
        // The fallback is a solid container colour, with the stroke drawn over it at visuals.alpha
        // when one is set.
        modifier
            .background(visuals.containerColor)
            .drawWithContent {
                drawContent()
                visuals.stroke?.let { drawEdgeStroke(shape, it, visuals.alpha) }
            }
    }
    // matchParentSize makes the background follow the frame-sized box without affecting the box's
    // size.
    Box(modifier = Modifier.matchParentSize().then(surface))
}
