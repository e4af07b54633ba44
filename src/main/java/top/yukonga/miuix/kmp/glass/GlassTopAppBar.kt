/*
 * Builds a glass-styled top app bar from two stacked children: a background layer and the bar
 * itself. The first GlassTopAppBar turns a ScrollBehavior into a scrolled flag and forwards its
 * arguments to the second. The second derives the floating, background and button progress values
 * and draws the background as either a progressive blur sampled from a backdrop or a plain brush
 * band. It also publishes a GlassHeaderContext through LocalGlassHeaderContext for the header
 * buttons. GlassTopAppBarLayout sizes itself from the bar and stretches the background to a
 * scroll-aware height, reading the bottom content height that the bar writes into a shared
 * measurements object while it is measured.
 */
package top.yukonga.miuix.kmp.glass

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.computedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.roundToInt
import top.yukonga.miuix.kmp.basic.ScrollBehavior
import top.yukonga.miuix.kmp.basic.TopAppBarDefaults
import top.yukonga.miuix.kmp.basic.TopAppBarLayout
import top.yukonga.miuix.kmp.blur.Backdrop
import top.yukonga.miuix.kmp.blur.BlendColorEntry
import top.yukonga.miuix.kmp.blur.BlurDefaults
import top.yukonga.miuix.kmp.blur.ProgressiveBlur
import top.yukonga.miuix.kmp.blur.layerBackdrop
import top.yukonga.miuix.kmp.blur.progressiveTextureBlur
import top.yukonga.miuix.kmp.blur.rememberLayerBackdrop
import top.yukonga.miuix.kmp.glass.internal.GlassHeaderContext
import top.yukonga.miuix.kmp.glass.internal.LocalGlassHeaderContext
import top.yukonga.miuix.kmp.material.EdgeStroke
import top.yukonga.miuix.kmp.material.GlassDefaults
import top.yukonga.miuix.kmp.material.GlassMaterial
import top.yukonga.miuix.kmp.material.GlassShadow
import top.yukonga.miuix.kmp.material.GlassShadows
import top.yukonga.miuix.kmp.material.GlassShape
import top.yukonga.miuix.kmp.material.GlassStyle
import top.yukonga.miuix.kmp.material.isRuntimeShaderSupported
import top.yukonga.miuix.kmp.material.withUnderlayBlur
import top.yukonga.miuix.kmp.theme.MiuixTheme

/** Top progressive blur profile used behind the glass top bar. */
private val TopBarProgressiveGradient = ProgressiveBlur.top.copy(
    endOpacity = 0.25f,
)

/**
 * Glass-material top app bar that derives its scrolled state from [scrollBehavior].
 *
 * The bar counts as scrolled when there is no scroll behavior, or when the content offset
 * or the overscroll offset of its state is below -1.
 */
@Composable
fun GlassTopAppBar(
    title: String,
    modifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    expandable: Boolean = true,
    progressiveBlur: Boolean = false,
    backdrop: Backdrop? = null,
    largeTitle: String = title,
    subtitle: String = "",
    scrollBehavior: ScrollBehavior? = null,
    bandBrush: Brush = MiuixTheme.colorScheme.surface.let { surface ->
        remember(surface) { GlassTopAppBarDefaults.bandBrush(surface) }
    },
    bandOverhang: Dp = GlassTopAppBarDefaults.bandOverhang,
    titleBlurRadius: Dp = GlassTopAppBarDefaults.titleBlurRadius,
    style: GlassStyle = GlassDefaults.style,
    material: GlassMaterial = GlassTopAppBarDefaults.buttonMaterial(),
    alpha: Float = 1.0f,
    buttonSize: Dp = GlassTopAppBarDefaults.buttonSize,
    buttonShape: GlassShape = remember(buttonSize) { GlassShape(buttonSize / 2) },
    fill: Color = GlassTopAppBarDefaults.buttonFill(),
    stroke: EdgeStroke = GlassTopAppBarDefaults.buttonStroke(),
    buttonShadow: GlassShadow = GlassShadows.regular,
    defaultWindowInsetsPadding: Boolean = true,
    titleAlpha: () -> Float = { 1f },
    backgroundAlpha: () -> Float = { 1f },
    centerObstructionStart: Dp = Dp.Unspecified,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    bottomContent: @Composable () -> Unit = {},
) {
    // Keyed on scrollBehavior, so a new behavior instance rebuilds the derived state.
    // computedStateOf re-evaluates only when the offsets it reads change.
    val isScrolled by remember(scrollBehavior) {
        computedStateOf {
            // A threshold of -1 ignores sub-pixel drift. A contentOffset of -0.5 with no
            // overscroll gives false, and -2 gives true. A null behavior, or a null state, falls
            // through the elvis to true, so a bar without scrolling is always drawn as scrolled.
            scrollBehavior?.state?.let { state ->
                state.contentOffset < -1f || state.overscrollOffset < -1f
            } ?: true
        }
    }

    // Delegates to the overload that takes an explicit isContentScrolled. All styling and content
    // arguments are passed through unchanged.
    GlassTopAppBar(
        title = title,
        isContentScrolled = isScrolled,
        modifier = modifier,
        contentModifier = contentModifier,
        expandable = expandable,
        progressiveBlur = progressiveBlur,
        backdrop = backdrop,
        largeTitle = largeTitle,
        subtitle = subtitle,
        scrollBehavior = scrollBehavior,
        bandBrush = bandBrush,
        bandOverhang = bandOverhang,
        titleBlurRadius = titleBlurRadius,
        style = style,
        material = material,
        alpha = alpha,
        buttonSize = buttonSize,
        buttonShape = buttonShape,
        fill = fill,
        stroke = stroke,
        buttonShadow = buttonShadow,
        defaultWindowInsetsPadding = defaultWindowInsetsPadding,
        titleAlpha = titleAlpha,
        backgroundAlpha = backgroundAlpha,
        centerObstructionStart = centerObstructionStart,
        navigationIcon = navigationIcon,
        actions = actions,
        bottomContent = bottomContent,
    )
}

/**
 * Top app bar that reacts to scroll state with glass material, optional progressive blur,
 * and backdrop-sampled material for header buttons.
 *
 * @param title The title to be displayed.
 * @param isContentScrolled Whether content is scrolled; drives the floating state of the bar.
 * @param modifier The [Modifier] to be applied to the container.
 * @param contentModifier The [Modifier] to be applied to the inner bar.
 * @param expandable If true, the bar can expand and collapse; with a [scrollBehavior] the
 * background follows the collapsed fraction.
 * @param progressiveBlur If true and [backdrop] can be sampled, renders a progressive blur behind
 * the bar and provides a layer backdrop for the header buttons.
 * @param backdrop Backdrop sampled for the blur and the button material.
 * @param largeTitle The large title to be displayed.
 * @param subtitle The subtitle to be displayed.
 * @param scrollBehavior A [ScrollBehavior] that defines how the bar reacts to scrolling.
 * @param bandBrush Brush of the background band in the non-blur path.
 * @param bandOverhang How far below the bar bounds the background extends.
 * @param titleBlurRadius Blur radius applied to the small title.
 * @param style Glass style config.
 * @param material Material config for buttons.
 * @param alpha Alpha for the material of the buttons.
 * @param buttonSize Size of each material button.
 * @param buttonShape Shape of the buttons.
 * @param fill Fill color of the buttons.
 * @param stroke Edge stroke of the buttons.
 * @param buttonShadow Shadow of the buttons.
 * @param defaultWindowInsetsPadding If set, add a window inset to scale the default height.
 * @param titleAlpha If set, use it to adjust the title alpha.
 * @param backgroundAlpha If set, use it to control the background alpha of the bar.
 * @param centerObstructionStart Start of the obstructed area in the center of the bar.
 * @param navigationIcon The navigation icon displayed at the start of the top app bar.
 * @param actions The action icons displayed at the end of the top app bar.
 * @param bottomContent Content below the bar, passed on to [BlurTopAppBar].
 */
@Composable
fun GlassTopAppBar(
    title: String,
    isContentScrolled: Boolean,
    modifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    expandable: Boolean = true,
    progressiveBlur: Boolean = false,
    backdrop: Backdrop? = null,
    largeTitle: String = title,
    subtitle: String = "",
    scrollBehavior: ScrollBehavior? = null,
    bandBrush: Brush = MiuixTheme.colorScheme.surface.let { surface ->
        remember(surface) { GlassTopAppBarDefaults.bandBrush(surface) }
    },
    bandOverhang: Dp = GlassTopAppBarDefaults.bandOverhang,
    titleBlurRadius: Dp = GlassTopAppBarDefaults.titleBlurRadius,
    style: GlassStyle = GlassDefaults.style,
    material: GlassMaterial = GlassTopAppBarDefaults.buttonMaterial(),
    alpha: Float = 1.0f,
    buttonSize: Dp = GlassTopAppBarDefaults.buttonSize,
    buttonShape: GlassShape = remember(buttonSize) { GlassShape(buttonSize / 2) },
    fill: Color = GlassTopAppBarDefaults.buttonFill(),
    stroke: EdgeStroke = GlassTopAppBarDefaults.buttonStroke(),
    buttonShadow: GlassShadow = GlassShadows.regular,
    defaultWindowInsetsPadding: Boolean = true,
    titleAlpha: () -> Float = { 1f },
    backgroundAlpha: () -> Float = { 1f },
    centerObstructionStart: Dp = Dp.Unspecified,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    bottomContent: @Composable () -> Unit = {},
) {
    // Floating combines the caller's flag with pull-down overscroll, so an explicit false still
    // floats while overscrollOffset is below -1. A null behavior contributes an offset of 0, which
    // never passes the test.
    val isFloating by remember(isContentScrolled, scrollBehavior) {
        computedStateOf {
            isContentScrolled || (scrollBehavior?.state?.overscrollOffset ?: 0f) < -1f
        }
    }
    // One transition drives both the background mask and the button material, so both start from
    // the same target flip.
    val toolbarFloatTransition = updateTransition(isFloating, label = "glassTopBarFloat")
    // A linear 100 ms fade from 0 to 1 when floating and back to 0 otherwise. It is used as the
    // background progress only when collapse progress is not in use.
    val scrolledMaskProgress = toolbarFloatTransition.animateFloat(
        transitionSpec = { tween(durationMillis = 100, easing = LinearEasing) },
        label = "glassTopBarMask",
    ) { if (it) 1f else 0f }

    // Collapse progress needs both a behavior and an expandable bar. A non-expandable bar with a
    // behavior still uses the floating mask.
    val useCollapseProgress = expandable && scrollBehavior != null
    // Background progress: collapsed fraction when collapsing, otherwise the animated mask.
    val backgroundProgress: () -> Float = remember(useCollapseProgress, scrollBehavior, scrolledMaskProgress) {
        // The lambdas read state lazily, so callers invoking them inside graphicsLayer or
        // computedStateOf pick up changes without recomposition. Clamping keeps a
        // collapsedFraction outside 0..1 from producing an out-of-range alpha. The !! holds
        // because useCollapseProgress implies a non-null scrollBehavior.
        if (useCollapseProgress) {
            { scrollBehavior!!.state.collapsedFraction.coerceIn(0f, 1f) }
        } else {
            { scrolledMaskProgress.value }
        }
    }

    // Button material progress uses its own spec from GlassMotion, so buttons can settle at a
    // different pace than the background mask.
    val scrolledButtonProgress = toolbarFloatTransition.animateFloat(
        transitionSpec = { GlassMotion.topBarButtonFloat() },
        label = "glassTopBarMaterial",
    ) { if (it) 1f else 0f }

    // Stays true after floating ends until the button animation reaches 0. The material therefore
    // fades out instead of disappearing at the moment isFloating turns false.
    val materialActive by remember(isFloating, scrolledButtonProgress) {
        computedStateOf { isFloating || scrolledButtonProgress.value > 0f }
    }

    // The backdrop is sampled only where runtime shaders are supported. Otherwise it is treated as
    // absent, which disables the progressive blur and the underlay material below.
    val sampledBackdrop = if (backdrop != null && isRuntimeShaderSupported()) backdrop else null
    // The underlay material exists only when there is a backdrop to sample. It is null otherwise.
    val actionBarUnderlayMaterial =
        GlassTopAppBarDefaults.actionBarUnderlayMaterial().takeIf { sampledBackdrop != null }

    // Written by onGloballyPositioned on the background layer. It is read when the layer backdrop
    // draws the sampled backdrop, so the backdrop is drawn relative to this layer's position.
    var backgroundLayoutCoordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    // Counts the header buttons (lenses) that registered for the layer backdrop. A zero count
    // keeps the background from exposing itself as a backdrop layer.
    var lensCount by remember { mutableIntStateOf(0) }
    val hasLens = lensCount > 0
    // Remembered without keys because it only writes the state-backed counter. The clamp stops an
    // extra -1 from pushing the count below zero: 0 plus -1 stays 0.
    val onLensCountChange: (Int) -> Unit = remember {
        { delta -> lensCount = (lensCount + delta).coerceAtLeast(0) }
    }

    // Both the progressive flag and a sampled backdrop are needed. Otherwise no layer backdrop
    // exists and the non-blur band path is taken.
    val blurBackdrop = if (progressiveBlur && sampledBackdrop != null) {
        rememberLayerBackdrop {
            // Coordinates that are unset or detached are passed as null rather than stale.
            val coordinates = backgroundLayoutCoordinates?.takeIf { it.isAttached }
            with(sampledBackdrop) { drawBackdrop(this@rememberLayerBackdrop, coordinates) }
            // The sampled backdrop is drawn first and the layer's own content on top. The buttons
            // therefore see the page behind plus the blurred band.
            drawContent()
        }
    } else {
        null
    }

    // Without a layer backdrop the buttons blur their underlay themselves.
    val underlayBlur = if (blurBackdrop == null) actionBarUnderlayMaterial else null
    // Remembered on material and underlayBlur, so a new underlay produces a new button material
    // instance.
    val buttonMaterial = remember(material, underlayBlur) { material.withUnderlayBlur(underlayBlur) }
    // One instance lives for the bar's lifetime. The bottom content writes its height into it, and
    // the layout's measure policy reads it.
    val measurements = remember { GlassTopAppBarMeasurements() }

    // A brush overhang is used only for TopAppBarBandBrush. Other brushes get 0 here and are
    // stretched with scaleY instead, in the band path.
    GlassTopAppBarLayout(
        progressiveBlur = blurBackdrop != null && sampledBackdrop != null,
        useCollapseProgress = useCollapseProgress,
        scrollBehavior = scrollBehavior,
        measurements = measurements,
        gradientOverhang = if (bandBrush is TopAppBarBandBrush) bandOverhang else 0.dp,
        modifier = modifier,
    ) {
        // This child is emitted first, so the layout measures it as the background and places it
        // beneath the bar.
        if (blurBackdrop != null && sampledBackdrop != null) {
            // Progressive path: blur sampled from the backdrop, faded towards the bottom.
            val scrollSurfaceColor = MiuixTheme.colorScheme.surface
            // A 20 % surface tint is blended into the blur. It is rebuilt only when the theme
            // surface color changes.
            val blendColors = remember(scrollSurfaceColor) {
                listOf(BlendColorEntry(scrollSurfaceColor.copy(alpha = 0.2f)))
            }
            // Called on every composition. Only the blend list is remembered.
            val blurColors = BlurDefaults.blurColors(blendColors)
            // The surface scrim fades from 50 % alpha at the top to transparent at the bottom. It
            // is drawn over the blur only while the blur is active.
            val fadeBrush = remember(scrollSurfaceColor) {
                Brush.verticalGradient(
                    0f to scrollSurfaceColor.copy(alpha = 0.5f),
                    0.25f to scrollSurfaceColor.copy(alpha = 0.44f),
                    0.5f to scrollSurfaceColor.copy(alpha = 0.32f),
                    0.75f to scrollSurfaceColor.copy(alpha = 0.16f),
                    0.9f to scrollSurfaceColor.copy(alpha = 0.05f),
                    1f to Color.Transparent,
                )
            }
            // rememberUpdatedState lets the remembered computedStateOf below call the newest
            // backgroundAlpha lambda without being rebuilt when the caller passes a new one.
            val currentBackgroundAlpha by rememberUpdatedState(backgroundAlpha)
            // The keys match those of backgroundProgress, so this rebuilds whenever that lambda is
            // replaced.
            val blurActive by remember(useCollapseProgress, scrollBehavior, scrolledMaskProgress) {
                computedStateOf {
                    // Combined visibility must exceed 0.001 for the blur to run. A progress of 0.5
                    // with an alpha of 0.001 gives 0.0005, which turns the blur and the scrim off.
                    backgroundProgress() * currentBackgroundAlpha().coerceIn(0f, 1f) > 0.001f
                }
            }

            // Expose this layer to the header buttons only while they need it.
            val sourceModifier = if (hasLens && (materialActive || blurActive)) {
                // Positions are tracked and the layer is published only while some button has
                // registered and the material or blur is visible. This avoids capturing a layer
                // nobody reads.
                Modifier
                    .onGloballyPositioned { backgroundLayoutCoordinates = it }
                    .layerBackdrop(blurBackdrop)
            } else {
                Modifier
            }

            // Has no content and takes its size from the measure policy, which applies fixed
            // constraints for the full background height.
            Box(
                modifier = sourceModifier
                    .graphicsLayer {
                        // The same product as in blurActive, applied per frame in the graphics
                        // layer, so scrolling changes alpha without recomposition.
                        this.alpha = backgroundProgress() * backgroundAlpha().coerceIn(0f, 1f)
                    }
                    .progressiveTextureBlur(
                        backdrop = sampledBackdrop,
                        shape = RectangleShape,
                        blurRadius = GlassTopAppBarDefaults.progressiveBlurRadius,
                        progressiveBlur = TopBarProgressiveGradient,
                        colors = blurColors,
                        enabled = blurActive,
                    )
                    .drawWithContent {
                        drawContent()
                        // The fade is skipped when the blur is off, so no scrim remains on an
                        // invisible background.
                        if (blurActive) {
                            drawRect(fadeBrush)
                        }
                    },
            )
        } else {
            // Non-blur path: background band drawn with the band brush
            val density = LocalDensity.current
            // Rounded to whole pixels and floored at 0, so a negative overhang adds no fade offset
            // or stretch.
            val overhangPx = with(density) { bandOverhang.roundToPx() }.coerceAtLeast(0).toFloat()
            // The fade height is 36 dp plus the overhang. At density 2 with a 24 px overhang, this
            // gives 72 + 24 = 96 px.
            val fadeStart = with(density) { 36.dp.toPx() } + overhangPx
            // Only a TopAppBarBandBrush gets the split solid-and-fade drawing. Any other brush
            // leaves this null and falls back to a plain background.
            val fixedFadeBrush = remember(bandBrush, fadeStart) {
                if (bandBrush is TopAppBarBandBrush) TopAppBarFixedFadeBrush(bandBrush, fadeStart) else null
            }

            Box(
                modifier = Modifier
                    .graphicsLayer {
                        // Scroll-driven alpha, as in the blur path.
                        this.alpha = backgroundProgress() * backgroundAlpha().coerceIn(0f, 1f)
                        // Scaling from the top edge keeps the band anchored under the status area
                        // and grows it downward only.
                        transformOrigin = TransformOrigin(0.5f, 0f)
                        // Other brushes are stretched down over the overhang.
                        scaleY = if (bandBrush !is TopAppBarBandBrush && size.height > 0f) {
                            (size.height + overhangPx) / size.height
                        } else {
                            // A zero height also yields 1, which avoids a division by zero before
                            // the first measure.
                            1f
                        }
                    }
                    .then(
                        if (fixedFadeBrush != null) {
                            // With a 200 px tall layer and a fadeStart of 96, the top 104 px are
                            // solid and the fade covers the last 96 px. With an 80 px layer, the
                            // solid part is 0 and the fade covers everything.
                            Modifier.drawBehind {
                                // Solid top color above the fade, the fade brush over the rest.
                                val solidHeight = (size.height - fadeStart).coerceAtLeast(0f)
                                // No solid rectangle is drawn when the layer is shorter than the
                                // fade.
                                if (solidHeight > 0f) {
                                    drawRect(
                                        color = fixedFadeBrush.band.topColor,
                                        size = Size(size.width, solidHeight),
                                    )
                                }
                                // Shifting the origin starts the fade brush at the end of the
                                // solid part instead of at the layer top.
                                translate(top = solidHeight) {
                                    drawRect(
                                        brush = fixedFadeBrush,
                                        size = Size(size.width, size.height - solidHeight),
                                    )
                                }
                            }
                        } else {
                            // The brush is painted over the measured box. For example, a 100 px
                            // box with a 20 px overhang renders at scaleY 1.2.
                            Modifier.background(bandBrush)
                        },
                    ),
            )
        }

        // Lens registration is offered only when a layer backdrop exists, so buttons cannot raise
        // the counter in the band path.
        val lensCountChange = if (blurBackdrop != null) onLensCountChange else null
        // Each value fed to the context is a key, so any change creates a new context and
        // recomposes the readers of LocalGlassHeaderContext.
        val headerContext = remember(
            sampledBackdrop,
            blurBackdrop,
            buttonMaterial,
            actionBarUnderlayMaterial,
            underlayBlur,
            isFloating,
            alpha,
            scrolledButtonProgress,
            materialActive,
            style,
            buttonSize,
            buttonShape,
            fill,
            stroke,
            buttonShadow,
            lensCountChange,
        ) {
            // The layer backdrop takes precedence over the raw sampled backdrop when both exist,
            // so buttons read the blurred band together with the page behind it.
            GlassHeaderContext(
                sampledBackdrop,
                blurBackdrop ?: sampledBackdrop,
                buttonMaterial,
                actionBarUnderlayMaterial,
                underlayBlur,
                isFloating,
                alpha,
                scrolledButtonProgress,
                materialActive,
                style,
                buttonSize,
                buttonShape,
                fill,
                stroke,
                buttonShadow,
                lensCountChange,
            )
        }

        // Only the bar and its buttons see this context. The background child is outside the
        // provider.
        CompositionLocalProvider(LocalGlassHeaderContext provides headerContext) {
            // The bar is the second child and defines the layout's size. Its color is transparent
            // so that the background child below shows through.
            BlurTopAppBar(
                title = title,
                titleBlurRadius = titleBlurRadius,
                modifier = contentModifier,
                expandable = expandable,
                color = Color.Transparent,
                largeTitle = largeTitle,
                subtitle = subtitle,
                navigationIcon = navigationIcon,
                actions = actions,
                scrollBehavior = scrollBehavior,
                defaultWindowInsetsPadding = defaultWindowInsetsPadding,
                navigationIconPadding = GlassTopAppBarDefaults.horizontalPadding,
                actionIconPadding = GlassTopAppBarDefaults.horizontalPadding,
                titleAlpha = titleAlpha,
                centerObstructionStart = centerObstructionStart,
            ) {
                // Records the measured height of the bottom content for the layout.
                Box(
                    modifier = Modifier.layout { measurable, constraints ->
                        val placeable = measurable.measure(constraints)
                        // Written during the bar's measure pass. The outer measure policy measures
                        // the bar before the background, so this value is read in the same pass.
                        measurements.bottomContentHeight = placeable.height
                        layout(placeable.width, placeable.height) {
                            placeable.placeRelative(0, 0)
                        }
                    },
                ) {
                    // Wrapped so that the height can be captured without changing the size or
                    // position of the caller's content.
                    bottomContent()
                }
            }
        }
    }
}

/**
 * Custom layout composable for glass top app bar.
 *
 * The second child is the bar and defines the size of the layout. The first child is the
 * background: with [progressiveBlur] its height follows the scroll state and the collapsed
 * height plus the bottom content, otherwise it is the bar height; the non-negative
 * gradient overhang is added in both cases.
 */
@Composable
private fun GlassTopAppBarLayout(
    progressiveBlur: Boolean,
    useCollapseProgress: Boolean,
    scrollBehavior: ScrollBehavior?,
    measurements: GlassTopAppBarMeasurements,
    gradientOverhang: Dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Read at composition and used as a key. The top inset enters the fallback background heights.
    val windowInsets = WindowInsets.systemBars
    // Every input of the measure logic is a key, so the policy is rebuilt when any of them
    // changes.
    val measurePolicy = remember(progressiveBlur, useCollapseProgress, scrollBehavior, measurements, windowInsets, gradientOverhang) {
        MeasurePolicy { measurables, constraints ->
            val barPlaceable =
                measurables[1].measure(constraints.copy(minWidth = 0, minHeight = 0))
            // Measured with minimum sizes dropped, then coerced into the incoming constraints. The
            // bar's own size fixes the layout width and rowHeight.
            val width = constraints.constrainWidth(barPlaceable.width)
            val rowHeight = constraints.constrainHeight(barPlaceable.height)

            // Only the blur path needs a scroll-aware height. The band path simply matches the
            // bar.
            val fullHeight = if (progressiveBlur) {
                // This is the lower bound of the blurred area while collapsing: the collapsed bar
                // plus the recorded bottom content.
                val targetHeight =
                    TopAppBarDefaults.collapsedHeight.toPx() +
                        measurements.bottomContentHeight

                // Tracks the live collapse only when collapse progress is in use. Otherwise it
                // uses the static height below.
                val scrollAwareHeight = if (useCollapseProgress && scrollBehavior != null) {
                    val collapseLimit = scrollBehavior.state.heightOffsetLimit
                    // The limit is trusted only when it lies between -rowHeight and 0. A limit of
                    // -300 with a rowHeight of 200 falls through to the static height.
                    if (collapseLimit <= 0f && collapseLimit >= -rowHeight.toFloat()) {
                        // A NaN offset counts as 0. Other values are clamped into the limit range,
                        // so the height stays between rowHeight + limit and rowHeight.
                        val offsetPx = scrollBehavior.state.heightOffset.takeIf { !it.isNaN() }?.coerceIn(collapseLimit, 0f) ?: 0f
                        // With rowHeight 200, limit -120 and heightOffset -60, the height is 200 -
                        // 120 + 60 = 140 px. If targetHeight were 112, the result would stay 140.
                        max(rowHeight.toFloat() + collapseLimit - offsetPx, targetHeight)
                    } else {
                        // The limit is unusable here, so the larger of the bar and the inset plus
                        // the collapsed bar plus the bottom content is used.
                        max(
                            rowHeight.toFloat(),
                            windowInsets.getTop(this) + TopAppBarDefaults.collapsedHeight.toPx() + measurements.bottomContentHeight,
                        )
                    }
                } else {
                    // Same static height as the fallback above. It is used when the bar does not
                    // collapse.
                    max(
                        rowHeight.toFloat(),
                        windowInsets.getTop(this) + TopAppBarDefaults.collapsedHeight.toPx() + measurements.bottomContentHeight,
                    )
                }

                // The overhang is floored at 0 and added in float before rounding. For example,
                // 140 + 16.5 rounds to 157.
                val gradientExtension = max(gradientOverhang.toPx(), 0f)
                (scrollAwareHeight + gradientExtension).roundToInt()
            } else {
                // The band path adds the overhang in whole pixels. A negative overhang adds
                // nothing.
                rowHeight + max(gradientOverhang.roundToPx(), 0)
            }

            // Fixed constraints force the background to exactly this height, even when it is
            // taller than the layout. It then draws past the layout's bottom edge.
            val backgroundPlaceable =
                measurables[0].measure(Constraints.fixed(width, fullHeight))
            // The reported height is the bar's alone. The background overhang does not push down
            // siblings.
            layout(width, rowHeight) {
                backgroundPlaceable.placeRelative(0, 0)
                // Placed after the background, so the bar draws on top of it.
                barPlaceable.placeRelative(0, 0)
            }
        }
    }
    // The children come from content in emission order: background first, then the bar.
    Layout(content = content, modifier = modifier, measurePolicy = measurePolicy)
}

/**
 * Top app bar with a blurred small title, built on MIUIX's TopAppBarLayout.
 *
 * The [actions] are placed in an end-aligned, vertically centered row.
 *
 * @param title The title to be displayed.
 * @param titleBlurRadius Blur radius applied to the small title.
 * @param modifier The [Modifier] to be applied to the container.
 * @param expandable If true, the bar can expand and collapse.
 * @param color Background color.
 * @param titleColor Title content color.
 * @param largeTitle The large title for expanded state.
 * @param largeTitleColor Large title content color.
 * @param subtitle The subtitle for expanded state.
 * @param subtitleColor Subtitle content color.
 * @param navigationIcon Navigation icon at the start.
 * @param actions Action buttons at the end.
 * @param scrollBehavior A [ScrollBehavior] that defines how the bar reacts to scrolling.
 * @param defaultWindowInsetsPadding If set, adds window insets padding.
 * @param titlePadding Title padding.
 * @param navigationIconPadding Navigation icon padding.
 * @param actionIconPadding Action icon padding.
 * @param titleAlpha Override alpha for title.
 * @param centerObstructionStart Start of the obstructed area in the center of the bar.
 * @param bottomContent Content below the bar.
 */
@Composable
fun BlurTopAppBar(
    title: String,
    titleBlurRadius: Dp,
    modifier: Modifier = Modifier,
    expandable: Boolean = true,
    color: Color = MiuixTheme.colorScheme.surface,
    titleColor: Color = MiuixTheme.colorScheme.onSurface,
    largeTitle: String = title,
    largeTitleColor: Color = MiuixTheme.colorScheme.onSurface,
    subtitle: String = "",
    subtitleColor: Color = MiuixTheme.colorScheme.onSurfaceVariantSummary,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    scrollBehavior: ScrollBehavior? = null,
    defaultWindowInsetsPadding: Boolean = true,
    titlePadding: Dp = TopAppBarDefaults.titlePadding,
    navigationIconPadding: Dp = TopAppBarDefaults.navigationIconPadding,
    actionIconPadding: Dp = TopAppBarDefaults.actionIconPadding,
    titleAlpha: () -> Float = { 1f },
    centerObstructionStart: Dp = Dp.Unspecified,
    bottomContent: @Composable () -> Unit = {},
) {
    // Arguments are passed by position and must follow TopAppBarLayout's parameter order. The
    // actions lambda is wrapped in an end-aligned, vertically centered Row before being handed on.
    TopAppBarLayout(
        title,
        color,
        titleColor,
        largeTitleColor,
        subtitle,
        subtitleColor,
        navigationIcon,
        { Row(horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) { actions() } },
        titlePadding,
        navigationIconPadding,
        actionIconPadding,
        scrollBehavior,
        modifier,
        expandable,
        largeTitle,
        titleBlurRadius,
        defaultWindowInsetsPadding,
        titleAlpha,
        centerObstructionStart,
        bottomContent,
    )
}
