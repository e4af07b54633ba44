/*
 * Lets the single activity draw edge to edge and hosts the whole Compose UI through
 * IslandMiddleApp.
 */
package com.cynevel.islandmiddle

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import android.os.Build
import android.os.SystemClock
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
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.basic.HorizontalDivider
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.preference.RadioButtonPreference
import top.yukonga.miuix.kmp.preference.SliderPreference
import top.yukonga.miuix.kmp.preference.SwitchPreference
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import top.yukonga.miuix.kmp.basic.Button
import top.yukonga.miuix.kmp.basic.ButtonDefaults
import top.yukonga.miuix.kmp.material.isRuntimeShaderSupported
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.add
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.ui.text.font.FontFamily
import top.yukonga.miuix.kmp.basic.Scaffold
import top.yukonga.miuix.kmp.basic.SmallTopAppBar
import top.yukonga.miuix.kmp.basic.TextButton

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent(content = mainActivityContent)
    }
}

/*
 * Builds the app's root Compose screen: a themed, full-size ConstraintLayout that stacks a header,
 * a category strip and an animated content area, with the status bar set to dark icons. The
 * selected category index is the state they share: the header and the category strip both write
 * it, and the content area reads it to pick which demo page to show and how to scroll and animate
 * it. Two layer backdrops are created once and handed to descendants through composition locals. A
 * separate helper can provide a NavigationEventDispatcherOwner that routes back events to the
 * hosting activity.
 */
// Supplies a NavigationEventDispatcherOwner that falls back to the activity's back dispatcher.
@Composable
internal fun ProvideNavigationEventOwner(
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
        val superBlurBackdrop =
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
                LocalSuperBlurBackdrop provides superBlurBackdrop,
                LocalSuperBlurSourceBackdrop provides superBlurBackdrop,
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
                hiddenPageIndices = CAPSULE_ISLAND_PAGE_INDICES,
                onPageSelected = { page, context ->
                    selectedCategoryIndex = page
                    lastCategorySelectionAtMs = context.timestampMs
                },
            )

        }
    }
}

/*
 * Defines a reusable status line and the home settings screen. HomePage holds no state of its own:
 * it shows the values its caller passes in and reports each user action back through a callback.
 * Each group of controls or text sits in its own titled SectionCard, in a fixed top-to-bottom
 * order. The status, shortcut, appearance and debug groups are handed to separate section
 * composables, which receive only the values and callbacks they need.
 */
// A single label/value line with a colored dot in front of it.
@Composable
internal fun StatusRow(label: String, value: String, valueColor: Color) {
    // Top alignment keeps the dot and the label level with the first line of the value, even when
    // a long value wraps onto more lines.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // valueColor is applied only to this dot. The value text below uses the theme's default
        // text color.
        Box(
            modifier = Modifier
                .size(8.dp)
                .padding(top = 6.dp)
                .background(valueColor, CircleShape),
        )
        Spacer(modifier = Modifier.width(10.dp))
        Text(
            text = label,
            color = MiuixTheme.colorScheme.onSurfaceVariantSummary,
            style = MiuixTheme.textStyles.body1,
        )
        Spacer(modifier = Modifier.width(16.dp))
        // weight(1f) gives the value all the width left after the dot, the label and the spacers.
        // TextAlign.End then pushes it to the right edge.
        Text(
            text = value,
            modifier = Modifier.weight(1f),
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.End,
            style = MiuixTheme.textStyles.body1,
        )
    }
}

/**
 * Because every value comes from parameters, a switch or radio tap changes nothing on screen until
 * the caller updates the matching argument and recomposes this page.
 */
@Composable
internal fun HomePage(
    glassSettings: UiGlassSettings,
    onGlassEnabledChange: (Boolean) -> Unit,
    onGlassBlurChange: (Long) -> Unit,
    onGlassTransparencyChange: (Long) -> Unit,
    enabled: Boolean,
    onEnabledChange: (Boolean) -> Unit,
    deviceMode: String,
    onDeviceModeChange: (String) -> Unit,
    checking: Boolean,
    statusText: String,
    onStartCheck: () -> Unit,
    debugLog: String,
    onRefreshDebug: () -> Unit,
    onCopyDebug: () -> Unit,
    onClearDebug: () -> Unit,
) {
    SectionCard(title = "开关") {
        // The summary follows the enabled parameter, so it changes only after the caller updates
        // it.
        SwitchPreference(
            title = "启用 Hook",
            summary = if (enabled) "保持开启，强停或重启 SystemUI 后生效" else "已停用，下次 SystemUI 启动不再注入",
            checked = enabled,
            onCheckedChange = onEnabledChange,
            insideMargin = PaddingValues(horizontal = 20.dp, vertical = 10.dp),
        )
    }

    SectionCard(title = "设备逻辑") {
        // Only the exact string "fold" selects the fold option. Any other value, such as "" or
        // "tablet", shows the phone option as selected, so exactly one radio is always marked.
        RadioButtonPreference(
            title = "手机逻辑",
            summary = "灵动岛按手机形态显示与动画",
            selected = deviceMode != "fold",
            onClick = { onDeviceModeChange("phone") },
            insideMargin = PaddingValues(horizontal = 20.dp, vertical = 10.dp),
        )
        HorizontalDivider()
        RadioButtonPreference(
            title = "折叠屏逻辑",
            summary = "按折叠屏大屏形态显示灵动岛",
            selected = deviceMode == "fold",
            onClick = { onDeviceModeChange("fold") },
            insideMargin = PaddingValues(horizontal = 20.dp, vertical = 10.dp),
        )
    }

    // The current enabled flag, device mode and status text are shown here, read-only.
    SectionCard(title = "状态") {
        statusSection(enabled, deviceMode, statusText)
    }

    SectionCard(title = "快捷操作") {
        shortcutsSection(checking, onStartCheck)
    }

    SectionCard(title = "外观") {
        appearanceSection(
            settings = glassSettings,
            onGlassEnabledChange = onGlassEnabledChange,
            onGlassBlurChange = onGlassBlurChange,
            onGlassTransparencyChange = onGlassTransparencyChange,
        )
    }

    SectionCard(title = "调试") {
        debugSection(
            debugLog = debugLog,
            onRefreshDebug = onRefreshDebug,
            onCopyDebug = onCopyDebug,
            onClearDebug = onClearDebug,
        )
    }

    // The last two cards show fixed text that does not depend on any parameter.
    SectionCard(title = "生效方式") {
        InfoBlock("强停 SystemUI 后生效。模块会删除旧制作目录后重新打包并安装。")
        InfoBlock("首次修改或升级模块后请重启一次下拉状态栏，让系统重新读取 APK。")
        InfoBlock("这次修复后，UI 卡片不应再是全圆角样式；如仍异常，看日志与版本信息。")
    }

    SectionCard(title = "环境依赖") {
        InfoBlock("当前仅中转层 + 注入控制层")
        InfoBlock("未来如开源可接入 YuKonga miuix / miuix-ui")
        InfoBlock("依赖以官方 APK 为基线")
    }
}

// The home page's sections, drawn inside their SectionCard from the values and callbacks passed in.
@Composable
private fun statusSection(enabled: Boolean, deviceMode: String, statusText: String) {
    Column(Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
        StatusRow(
            "Hook 开关",
            if (enabled) "已启用" else "已停用",
            if (enabled) MiuixTheme.colorScheme.primary else MiuixTheme.colorScheme.onSurfaceVariantSummary,
        )
        HorizontalDivider()
        StatusRow("设备逻辑", if (deviceMode == "fold") "折叠屏逻辑" else "手机逻辑", MiuixTheme.colorScheme.primary)
        HorizontalDivider()
        StatusRow("操作结果", statusText.ifEmpty { "暂无" }, MiuixTheme.colorScheme.onSurfaceVariantSummary)
    }
}

@Composable
private fun shortcutsSection(checking: Boolean, onStartCheck: () -> Unit) {
    Column(Modifier.padding(horizontal = 20.dp, vertical = 16.dp)) {
        Text("以 root 强停 SystemUI，使模块 Hook 立即重新加载。",
            color = MiuixTheme.colorScheme.onSurfaceVariantSummary, style = MiuixTheme.textStyles.body1)
        Spacer(Modifier.height(14.dp))
        Button(onClick = onStartCheck, modifier = Modifier.fillMaxWidth().height(52.dp), enabled = !checking, colors = ButtonDefaults.buttonColorsPrimary()) {
            Text(if (checking) "检测 su 中…" else "强停 SystemUI", fontSize = MiuixTheme.textStyles.title3.fontSize)
        }
    }
}

@Composable
private fun appearanceSection(
    settings: UiGlassSettings,
    onGlassEnabledChange: (Boolean) -> Unit,
    onGlassBlurChange: (Long) -> Unit,
    onGlassTransparencyChange: (Long) -> Unit,
) {
    SwitchPreference(checked = settings.enabled, onCheckedChange = onGlassEnabledChange, title = "玻璃效果", summary = if (settings.enabled) "顶栏与底栏采样页面内容做真模糊（HyperOS 4 风格）" else "已关闭，顶栏与底栏回退为不透明实色", insideMargin = PaddingValues(20.dp, 10.dp))
    if (settings.enabled && isRuntimeShaderSupported()) {
        HorizontalDivider()
        SliderPreference(title = "模糊强度", value = settings.blurRadius.toFloat(), onValueChange = { onGlassBlurChange(it.toLong()) }, valueText = "${settings.blurRadius}dp", valueRange = MIN_GLASS_BLUR_RADIUS.toFloat()..MAX_GLASS_BLUR_RADIUS.toFloat(), steps = 72, insideMargin = PaddingValues(20.dp, 10.dp))
        HorizontalDivider()
        SliderPreference(title = "玻璃透明度", value = settings.transparency.toFloat(), onValueChange = { onGlassTransparencyChange(it.toLong()) }, valueText = "${settings.transparency}%", valueRange = 0F..MAX_GLASS_TRANSPARENCY.toFloat(), steps = 100, summary = "数值越大越通透，玻璃上的着色越弱", insideMargin = PaddingValues(20.dp, 10.dp))
    }
}

@Composable
private fun debugSection(
    debugLog: String,
    onRefreshDebug: () -> Unit,
    onCopyDebug: () -> Unit,
    onClearDebug: () -> Unit,
) {
    Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(text = "刷新诊断", onClick = onRefreshDebug)
            TextButton(text = "复制", onClick = onCopyDebug, enabled = debugLog.isNotBlank())
            TextButton(text = "清空", onClick = onClearDebug, enabled = debugLog.isNotBlank())
        }
        HorizontalDivider()
        Spacer(Modifier.height(10.dp))
        SelectionContainer {
            Text(
                text = debugLog.ifBlank { "暂无调试信息。点击「刷新诊断」读取系统属性、SystemUI 状态与 LSPosed 模块日志。" },
                color = MiuixTheme.colorScheme.onSurfaceVariantSummary,
                style = MiuixTheme.textStyles.footnote1,
                fontFamily = FontFamily.Monospace,
            )
        }
    }
}

@Composable
private fun InfoBlock(text: String) {
    Text(
        text,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        color = MiuixTheme.colorScheme.onSurfaceVariantSummary,
        style = MiuixTheme.textStyles.body1,
    )
}

/*
 * Draws the home screen as three cards: hook status, a button that force-stops SystemUI, and
 * settings for the glass bar effect. The composable holds no state of its own. Every value it
 * shows comes in as a parameter, and every user action goes back out through a callback, so the
 * caller owns and stores the state. SectionCard and StatusRow are used here for layout.
 */
@Composable
fun HomePage(
    enabled: Boolean,
    deviceMode: String,
    log: String,
    busy: Boolean,
    onForceStop: () -> Unit,
    cfg: UiGlassSettings,
    onGlassEnabledChange: (Boolean) -> Unit,
    onBlurRadiusChange: (Long) -> Unit,
    onTransparencyChange: (Long) -> Unit,
) {
    SectionCard {
        // Hook 未生效时（关闭/未激活）置灰，避免用户按未生效状态误判。
        Column(Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
            // The same colour check as the enabled text on the next line, so the text and its
            // colour always match.
            val statusColor = if (enabled) MiuixTheme.colorScheme.primary
                else MiuixTheme.colorScheme.onSurfaceVariantSummary
            StatusRow("Hook 开关", if (enabled) "已启用" else "已停用", statusColor)
            HorizontalDivider()
            // 当前走的设备逻辑，区分手机/折叠屏
            val modeText = if (deviceMode == "fold") "折叠屏逻辑" else "手机逻辑"
            // Any value other than exactly "fold" shows the phone label, including an empty or
            // unknown mode.
            StatusRow("设备逻辑", modeText, MiuixTheme.colorScheme.primary)
            HorizontalDivider()
            // An empty log shows a placeholder, so this row never renders blank.
            StatusRow("操作结果", log.ifEmpty { "暂无" }, MiuixTheme.colorScheme.onSurfaceVariantSummary)
        }
    }

    SectionCard {
        Column(Modifier.padding(horizontal = 20.dp, vertical = 16.dp)) {
            Text("以 root 强停 SystemUI，使模块 Hook 立即重新加载。",
                color = MiuixTheme.colorScheme.onSurfaceVariantSummary, style = MiuixTheme.textStyles.body1)
            Spacer(Modifier.height(14.dp))
            // The button is disabled while busy, so a second tap cannot start another force stop
            // while the su check is still running.
            Button(onClick = onForceStop, modifier = Modifier.fillMaxWidth().height(52.dp), enabled = !busy, colors = ButtonDefaults.buttonColorsPrimary()) {
                Text(if (busy) "检测 su 中…" else "强停 SystemUI", fontSize = MiuixTheme.textStyles.title3.fontSize)
            }
        }
    }

    SectionCard {
        SwitchPreference(checked = cfg.enabled, onCheckedChange = onGlassEnabledChange, title = "玻璃效果", summary = if (cfg.enabled) "顶栏与底栏采样页面内容做真模糊（HyperOS 4 风格）" else "已关闭，顶栏与底栏回退为不透明实色", insideMargin = PaddingValues(20.dp, 10.dp))
        // 模糊参数仅在开启且支持 RuntimeShader 时可调
        if (cfg.enabled && isRuntimeShaderSupported()) {
            HorizontalDivider()
            // The slider reports a Float, and toLong truncates it, so 23.9 is passed on as 23.
            SliderPreference(title = "模糊强度", value = cfg.blurRadius.toFloat(), onValueChange = { onBlurRadiusChange(it.toLong()) }, valueText = "${cfg.blurRadius}dp", valueRange = MIN_GLASS_BLUR_RADIUS.toFloat()..MAX_GLASS_BLUR_RADIUS.toFloat(), steps = 72, insideMargin = PaddingValues(20.dp, 10.dp))
            HorizontalDivider()
            // The value is a percentage from 0 to 100, truncated the same way, so 42.7 becomes 42.
            SliderPreference(title = "玻璃透明度", value = cfg.transparency.toFloat(), onValueChange = { onTransparencyChange(it.toLong()) }, valueText = "${cfg.transparency}%", valueRange = 0F..MAX_GLASS_TRANSPARENCY.toFloat(), steps = 100, summary = "数值越大越通透，玻璃上的着色越弱", insideMargin = PaddingValues(20.dp, 10.dp))
        }
    }
}

/*
 * Draws the app's home screen as one scrolling list of cards: HomePage owns no state, so every
 * value it shows arrives as a parameter and every user action leaves through a callback, and the
 * caller must supply new values for the screen to change. The position card, action card and
 * diagnostic section each get only the values and callbacks they need. numberedItem draws a single
 * row with a fixed-width number column and a text column that wraps.
 */
/**
 * Stateless, so the caller keeps islandX, islandY, insetTop and diagnosticInfo and must pass
 * updated values back after each change callback for the fields to move.
 */
@Composable
private fun HomePage(
    isModuleActive: Boolean,
    islandX: Int,
    islandY: Int,
    insetTop: Int,
    diagnosticInfo: String,
    onIslandXChange: (Int) -> Unit,
    onIslandYChange: (Int) -> Unit,
    onInsetTopChange: (Int) -> Unit,
    onResetPosition: () -> Unit,
    onSave: () -> Unit,
    onApplyLive: () -> Unit,
    onRefreshDiagnostic: () -> Unit,
    onCopyDiagnostic: () -> Unit,
    onClearDiagnostic: () -> Unit,
    onOpenSystemUI: () -> Unit,
) {
    // Only the top system bar and the left and right display cutout are used as content insets, so
    // no bottom inset is added here, and the list's bottom space comes only from its 20.dp content
    // padding.
    val compactRootInsets = WindowInsets.systemBars
        .only(WindowInsetsSides.Top)
        .add(WindowInsets.displayCutout.only(WindowInsetsSides.Horizontal))

    // The empty popupHost gives this Scaffold no popup layer of its own. In the list's modifier,
    // background comes before padding, so the colour also fills the inset area.
    Scaffold(
        topBar = {
            SmallTopAppBar(
                title = "海龟灵动岛",
                largeTitle = "海龟灵动岛",
            )
        },
        popupHost = { },
        contentWindowInsets = compactRootInsets,
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(MiuixTheme.colorScheme.background)
                .padding(paddingValues)
                .textFieldAdjustPan(),
            contentPadding = PaddingValues(
                top = 12.dp,
                bottom = 20.dp,
                start = 12.dp,
                end = 12.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // 状态卡片
            item {
                // The status card receives only the active flag and no callbacks.
                StatusCard(isActive = isModuleActive)
            }

            // 位置调节卡片
            item {
                // Coordinates and inset are passed through unchecked; HomePage does no clamping or
                // range checks, so any limits must live in the card or the caller.
                PositionCard(
                    x = islandX,
                    y = islandY,
                    insetTop = insetTop,
                    onXChange = onIslandXChange,
                    onYChange = onIslandYChange,
                    onInsetTopChange = onInsetTopChange,
                    onReset = onResetPosition,
                )
            }

            // 操作按钮卡片
            item {
                // Save and live apply stay as two separate callbacks, so the caller decides what
                // each one does and in what order.
                ActionCard(
                    onSave = onSave,
                    onApplyLive = onApplyLive,
                )
            }

            // 使用说明
            item {
                InstructionCard()
            }

            // 诊断信息
            item {
                // Built inline rather than as its own card, so it can read diagnosticInfo directly
                // to choose the button states and the placeholder text.
                SectionCard(
                    title = "诊断信息",
                    subtitle = "用于预览和分享，不再用无痕 Toast 提示",
                ) {
                    Column(
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            TextButton(
                                text = "刷新诊断",
                                onClick = onRefreshDiagnostic,
                            )
                            // isNotBlank is false for empty or whitespace-only text, so "   "
                            // disables both copy and clear, while refresh always stays enabled.
                            TextButton(
                                text = "复制",
                                onClick = onCopyDiagnostic,
                                enabled = diagnosticInfo.isNotBlank(),
                            )
                            TextButton(
                                text = "清空",
                                onClick = onClearDiagnostic,
                                enabled = diagnosticInfo.isNotBlank(),
                            )
                        }
                        HorizontalDivider()
                        Spacer(Modifier.height(10.dp))
                        // Lets the user select and copy part of the text by hand, apart from the
                        // copy button.
                        SelectionContainer {
                            // Blank diagnostics show a placeholder hint instead. Monospace gives
                            // each character the same width, so columns in the diagnostic text
                            // stay lined up.
                            Text(
                                text = diagnosticInfo.ifBlank { "暂无调试信息。点击「刷新诊断」读取系统属性、SystemUI 状态与 LSPosed 模块日志。" },
                                color = MiuixTheme.colorScheme.onSurfaceVariantSummary,
                                style = MiuixTheme.textStyles.footnote1,
                                fontFamily = FontFamily.Monospace,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The lowercase name does not change how Compose handles it; it is still a composable and can only
 * be called from composable code.
 */
@Composable
internal fun numberedItem(number: String, text: String) {
    // Top alignment keeps the number level with the first line when the text wraps onto several
    // lines.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The fixed 20.dp width makes the text of consecutive items start at the same x position.
        Text(
            text = number,
            modifier = Modifier.width(20.dp),
            color = MiuixTheme.colorScheme.primary,
            style = MiuixTheme.textStyles.body1,
            fontWeight = FontWeight.Medium,
        )
        // weight(1f) gives the text all the width left after the number, so long text wraps inside
        // the row and stays on screen.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = MiuixTheme.colorScheme.onSurfaceVariantSummary,
            style = MiuixTheme.textStyles.body1,
        )
    }
}
