/*
 * Builds the app's root Compose screen: a themed, full-size ConstraintLayout that stacks a header,
 * a category strip and an animated content area, with the status bar set to dark icons. The
 * selected category index is the state they share: the header and the category strip both write
 * it, and the content area reads it to pick which demo page to show and how to scroll and animate
 * it. Two layer backdrops are created once and handed to descendants through composition locals. A
 * separate helper can provide a NavigationEventDispatcherOwner that routes back events to the
 * hosting activity.
 */
package com.cynevel.islandmiddle

import android.os.Build
import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.core.view.WindowCompat
import androidx.navigationevent.NavigationEventDispatcher
import androidx.navigationevent.NavigationEventDispatcherOwner
import androidx.navigationevent.OnBackInvokedDefaultInput
import androidx.navigationevent.compose.LocalNavigationEventDispatcherOwner
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import top.yukonga.miuix.kmp.theme.MiuixTheme
import top.yukonga.miuix.kmp.utils.overScrollVertical
import top.yukonga.miuix.kmp.utils.scrollEndHaptic

// Supplies a NavigationEventDispatcherOwner that falls back to the activity's back dispatcher.
@Composable
private fun ProvideNavigationEventOwner(
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current
    // Requires the composition's context to be a ComponentActivity; any other context makes this
    // cast throw.
    val componentContext = context as ComponentActivity

    val owner =
        remember {
            // remember has no keys, so the dispatcher and owner are built once and kept across
            // recompositions; its fallback forwards back events to the activity's
            // OnBackPressedDispatcher.
            val dispatcher = NavigationEventDispatcher { componentContext.onBackPressedDispatcher.onBackPressed() }
            object : NavigationEventDispatcherOwner {
                override val navigationEventDispatcher = dispatcher
            }
        }

    // Keyed on the stable owner, so the input is registered once on entering composition and
    // removed once on leaving it.
    DisposableEffect(owner) {
        val dispatcher = owner.navigationEventDispatcher
        val onBackInvokedInput =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                OnBackInvokedDefaultInput(componentContext.onBackInvokedDispatcher)
            } else {
                null
            }
        if (onBackInvokedInput != null) {
            dispatcher.addInput(onBackInvokedInput)
        }
        onDispose {
            if (onBackInvokedInput != null) {
                dispatcher.removeInput(onBackInvokedInput)
            }
        }
    }

    // Descendants reading LocalNavigationEventDispatcherOwner receive this owner instead of any
    // outer one.
    CompositionLocalProvider(LocalNavigationEventDispatcherOwner provides owner) {
        content()
    }
}

@Composable
fun IslandMiddleApp() {
    val view = LocalView.current
    // In edit mode there is no real activity window, so the status-bar setup is skipped.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so dark status-bar icons are
        // reapplied each time rather than only once.
        SideEffect {
            val window = (view.context as ComponentActivity).window
            val insetsController =
                WindowCompat.getInsetsController(window, view)
            insetsController.isAppearanceLightStatusBars = true
        }
    }

    MiuixTheme {
        // This backdrop is provided as LocalRadarBackdrop and also passed directly to demo pages 0
        // and 2; the lambda supplies the theme's surface color.
        val backdrop =
            rememberCaptureLayerBackdrop {
                MiuixTheme.colorScheme.surface
            }
        // One backdrop instance serves as both the SuperBlur backdrop and its source.
        val imagePickerBackdrop =
            rememberLayerBackdrop()

        ConstraintLayout(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(MiuixTheme.colorScheme.background)
                    .miuixScrollBehavior(LocalMiuixScrollBehaviorState.current),
        ) {
            val (header, categories, content) = createRefs()
            val contentScrollState = rememberScrollState()
            // rememberSaveable keeps the selected page across configuration changes; the timestamp
            // and the expanded flag below use plain remember and start over.
            var selectedCategoryIndex by
                rememberSaveable {
                    mutableStateOf(0)
                }
            var lastCategorySelectionAtMs by remember { mutableLongStateOf(0L) }
            var capsuleBottomStackExpanded by remember { mutableStateOf(false) }
            CompositionLocalProvider(
                LocalRadarBackdrop provides backdrop,
                LocalSuperBlurBackdrop provides imagePickerBackdrop,
                LocalSuperBlurSourceBackdrop provides imagePickerBackdrop,
            ) {
                Header(
                    modifier =
                        Modifier.constrainAs(header) {
                            top.linkTo(parent.top)
                        },
                    scrollState = contentScrollState,
                    onCategoryClick = { category ->
                        selectedCategoryIndex = category.page
                        lastCategorySelectionAtMs = SystemClock.uptimeMillis()
                    },
                )

            }
            // This flag drives three things: the scroll reset, the content key and the choice of
            // transition and modifiers.
            val isCapsuleIslandDemoPage =
                selectedCategoryIndex in CAPSULE_ISLAND_PAGE_INDICES
            // Keyed on the boolean, so it fires on the first composition and then only when the
            // screen crosses between demo and non-demo pages, not when it moves from one demo page
            // to another. Leaving the demo pages scrolls back to the top and collapses the bottom
            // stack.
            LaunchedEffect(isCapsuleIslandDemoPage) {
                if (!isCapsuleIslandDemoPage) {
                    contentScrollState.scrollTo(0)
                    capsuleBottomStackExpanded = false
                }
            }
            // Every non-demo index collapses to -1, so switching between two non-demo pages (for
            // example 5 to 7) leaves the AnimatedContent target unchanged and starts no
            // transition.
            val contentPageKey =
                if (isCapsuleIslandDemoPage) {
                    selectedCategoryIndex
                } else {
                    -1
                }
            val contentTransitionSpec =
                islandCrossFadeTransitionSpec<Int>(
                    enterDurationMillis = 800,
                    enterDelayMillis = 0,
                    exitDurationMillis = 220,
                    exitDelayMillis = 0,
                    useScaleMotion = false,
                )
            // Demo pages cross-fade in over 800 ms and out over 220 ms, while any other page swaps
            // instantly.
            val contentPageTransitionSpec: AnimatedContentTransitionScope<Int>.() -> ContentTransform =
                if (isCapsuleIslandDemoPage) {
                    contentTransitionSpec
                } else {
                    { ContentTransform(EnterTransition.None, ExitTransition.None) }
                }
            AnimatedContent(
                targetState = contentPageKey,
                transitionSpec = contentPageTransitionSpec,
                label = "contentPageSwitch",
                modifier = Modifier
                    .constrainAs(content) {
                        // The content always sits below the categories, but only non-demo pages
                        // are also constrained to the parent's bottom.
                        top.linkTo(categories.bottom)
                        if (!isCapsuleIslandDemoPage) {
                            bottom.linkTo(parent.bottom)
                        }
                        height = Dimension.fillToConstraints
                        width = Dimension.matchParent
                    }
                    // Demo pages scroll the whole content vertically; other pages only get the end haptic.
                    .then(
                        if (isCapsuleIslandDemoPage) {
                            Modifier
                                .miuixPopupHost()
                                .scrollEndHaptic()
                                .overScrollVertical()
                                .nestedScroll(contentScrollState.nestedScrollConnection)
                                .overScrollVertical(nestedScrollConnection = contentScrollState.nestedScrollConnection)
                                .onSizeChanged { size ->
                                    contentScrollState.setViewportHeight(size.height)
                                }
                                .scrollEndHapticFeedback()
                        } else {
                            Modifier.scrollEndHaptic()
                        },
                    ),
            ) { page ->
                if (page in CAPSULE_ISLAND_PAGE_INDICES) {
                    BoxWithConstraints(
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        val viewportHeight = maxHeight
                        val density = LocalDensity.current
                        // Re-runs whenever maxHeight changes, converting the dp height to whole
                        // pixels with the current density.
                        LaunchedEffect(viewportHeight) {
                            contentScrollState.setViewportHeight(
                                with(density) { viewportHeight.roundToPx() },
                            )
                        }
                        Box(
                            modifier = Modifier.fillMaxSize(),
                        ) {
                            // Pages 0, 1 and 2 map to their demo composables; any other key in the
                            // set renders only the empty Box.
                            when (page) {
                                0 -> CapsuleIslandPage(backdrop = backdrop)
                                1 -> HorizontalLinkageDemoPage()
                                2 -> CapsuleSurfaceShapeDemoPage(backdrop = backdrop)
                            }
                        }
                    }
                } else {
                    // Placeholder shown for the shared -1 key of non-demo pages.
                    Box(modifier = Modifier.fillMaxSize())
                }
            }
            // Declared after the content area, so the category strip is drawn on top of it where
            // they overlap; its position still comes from its constraints below the header.
            Categories(
                modifier =
                    Modifier.constrainAs(categories) {
                        top.linkTo(header.bottom)
                    },
                selectedIndex = selectedCategoryIndex,
                hiddenPageIndices =
                    setOf(
                        0,
                        1,
                        2,
                    ),
                onPageSelected = { page, context ->
                    selectedCategoryIndex = page
                    lastCategorySelectionAtMs = context.timestampMs
                },
            )

        }
    }
}
