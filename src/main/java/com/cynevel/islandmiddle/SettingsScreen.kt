/*
 * Builds the root Compose screen of the settings app, plus the handlers that save its toggles.
 * IslandMiddleApp opens the "config" SharedPreferences and seeds Compose state from it. It passes
 * the same state holders and prefs to the app bar, navigation and page composables, and adds a
 * side rail on wide screens. Each SharedPreferences handler updates a state holder and writes the
 * matching key with apply(). The enabled and device-mode handlers also set a status line, and
 * every handler appends a timestamped entry to the debug log, kept both in state and under
 * "debug_log".
 */
package com.cynevel.islandmiddle

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalConfiguration
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import top.yukonga.miuix.kmp.basic.MiuixScrollBehavior
import top.yukonga.miuix.kmp.basic.Scaffold
import android.content.ClipData
import android.content.ClipboardManager
import android.widget.Toast
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.yukonga.miuix.kmp.basic.ScrollBehavior
import top.yukonga.miuix.kmp.blur.LayerBackdrop
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import top.yukonga.miuix.kmp.basic.NavigationRail
import top.yukonga.miuix.kmp.basic.NavigationRailItem
import top.yukonga.miuix.kmp.basic.rememberNavigationRailState
import top.yukonga.miuix.kmp.glass.GlassNavigationRailState
import top.yukonga.miuix.kmp.overlay.OverlayDialog
import top.yukonga.miuix.kmp.theme.MiuixTheme
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.basic.TextButton
import top.yukonga.miuix.kmp.icon.MiuixIcons
import top.yukonga.miuix.kmp.icon.extended.Home
import top.yukonga.miuix.kmp.icon.extended.Info
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.SmallTitle
import android.os.Build
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.platform.LocalContext
import top.yukonga.miuix.kmp.basic.HorizontalDivider
import top.yukonga.miuix.kmp.basic.Text

@Composable
fun IslandMiddleApp(view: View) {
    val context = view.context
    val scope = rememberCoroutineScope()

    // Falls back to private mode when world-readable preferences are rejected
    val prefs = remember {
        try {
            context.getSharedPreferences(
                "config",
                Context.MODE_WORLD_READABLE,
            )
        } catch (e: SecurityException) {
            context.getSharedPreferences(
                "config",
                Context.MODE_PRIVATE,
            )
        }
    }

    // Defaults apply when a key is absent: enabled is true and device mode is "phone". The `?:
    // "phone"` also covers a stored null.
    val enabled = remember { mutableStateOf(prefs.getBoolean("enabled", true)) }
    val deviceMode = remember {
        mutableStateOf(prefs.getString("device_mode", "phone") ?: "phone")
    }
    val checking = remember { mutableStateOf(false) }
    val statusMessage = remember { mutableStateOf("") }
    val dialogInfo = remember { mutableStateOf<DialogInfo?>(null) }
    val tabIndex = remember { mutableIntStateOf(0) }
    val debugLog = remember { mutableStateOf(prefs.getString("debug_log", "") ?: "") }

    // Keyed on prefs, so this object is rebuilt only if the prefs instance changes.
    // onGlassEnabledChange changes its enabled field in place rather than replacing it.
    val glassSettings = remember(prefs) {
        UiGlassSettings(
            enabled = prefs.getBoolean(PREF_GLASS_ENABLED, DEFAULT_GLASS_ENABLED),
            transparency = prefs.getLong(
                PREF_GLASS_TRANSPARENCY,
                DEFAULT_GLASS_TRANSPARENCY,
            ),
            blurRadiusDp = prefs.getLong(PREF_GLASS_BLUR_RADIUS, DEFAULT_GLASS_BLUR_RADIUS),
        )
    }

    // At 600dp and wider the layout counts as wide, which feeds both the navigation bar and the
    // rail decision.
    val isWide = LocalConfiguration.current.screenWidthDp >= 600
    // tabIndex must stay within the bounds of Tab.entries, or this lookup throws on the next
    // recomposition.
    val current = Tab.entries[tabIndex.value]
    val currentDialog = dialogInfo.value

    val backdrop = rememberPageBackdrop(glassSettings)
    val railState = rememberRailState()
    // The rail appears only when the screen is wide and a backdrop exists, so a wide screen with a
    // null backdrop gets no rail.
    val showRail = isWide && backdrop != null

    val bottomDestinations = remember {
        Tab.entries.map { BottomDestination(it.title, tabIcon(it)) }
    }

    val scrollBehavior = MiuixScrollBehavior()
    // The same scrollBehavior goes to the app bar, so scrolling in pages that use this modifier is
    // reported to it.
    val nestedScrollModifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection)

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Scaffold(
            topBar = {
                IslandMiddleTopBar(
                    tab = current,
                    scrollBehavior = scrollBehavior,
                    backdrop = backdrop,
                    preferences = prefs,
                    scope = scope,
                    checking = checking,
                    statusText = statusMessage,
                    debugLog = debugLog,
                    dialogInfo = dialogInfo,
                )
            },
            bottomBar = {
                IslandMiddleBottomBar(
                    hidden = isWide,
                    tabs = bottomDestinations,
                    backdrop = backdrop,
                    selectedIndex = tabIndex,
                )
            },
        ) { paddingValues ->
            IslandMiddleAppBody(
                backdrop = backdrop,
                info = currentDialog,
                useGlassRail = showRail,
                railState = railState,
                modifier = nestedScrollModifier,
                settings = glassSettings,
                preferences = prefs,
                scope = scope,
                context = context,
                showRail = isWide,
                selectedTab = tabIndex,
                enabledState = enabled,
                statusTextState = statusMessage,
                deviceModeState = deviceMode,
                checkingState = checking,
                debugLogState = debugLog,
                dialogState = dialogInfo,
                padding = paddingValues,
            )
        }

        // The rail comes after the Scaffold inside the Box, so it is drawn on top of it at the
        // top-start corner.
        if (showRail) {
            IslandNavigationRail(
                destinations = bottomDestinations,
                selectedIndex = tabIndex.value,
                onSelect = { tabIndex.value = it },
                backdrop = backdrop,
                state = railState,
            )
        }
    }
}

/**
 * Thin accessors that read or assign a state holder's value; the handlers below route their state
 * writes through helpers like these.
 */
private fun readEnabled(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeEnabled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun writeDeviceMode(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeStatusMessage(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeDebugLog(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readDeviceMode(state: MutableState<String>): String {
    return state.value
}

private fun readGlassEnabled(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeGlassEnabled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readStatusMessage(state: MutableState<String>): String {
    return state.value
}

private fun readDialogInfo(state: MutableState<DialogInfo?>): DialogInfo? {
    return state.value
}

private fun readTabIndex(state: MutableIntState): Int {
    return state.intValue
}

private fun readDebugLog(state: MutableState<String>): String {
    return state.value
}

private fun SharedPreferences.appendDebugLog(state: MutableState<String>, line: String) {
    // The timestamp uses the device locale and the current time, for example "09:05:12".
    val ts = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
    val old = readDebugLog(state)
    // A blank log yields just "09:05:12  line". Otherwise the entry goes after a newline, with two
    // spaces between time and text.
    val next = (if (old.isBlank()) "" else "$old\n") + "$ts  $line"
    // 保留最近 150 行
    val trimmed = next.lines().takeLast(150).joinToString("\n")
    writeDebugLog(state, trimmed)
    edit().putString("debug_log", trimmed).apply()
}

fun SharedPreferences.onEnabledChange(
    enabled: MutableState<Boolean>,
    statusMessage: MutableState<String>,
    debugLog: MutableState<String>,
    value: Boolean,
) {
    // The state is set first so the UI shows the toggle at once, then the pref is saved, and then
    // the status and log record the change.
    writeEnabled(enabled, value)
    edit().putBoolean("enabled", value).apply()
    // The status text says the change takes effect after SystemUI is force-stopped.
    writeStatusMessage(statusMessage, if (value) "已开启，强停 SystemUI 后生效" else "已关闭，强停 SystemUI 后生效")
    appendDebugLog(debugLog, "启用 Hook → $value（已写入 config）")
}

fun SharedPreferences.onDeviceModeChange(
    deviceMode: MutableState<String>,
    statusMessage: MutableState<String>,
    debugLog: MutableState<String>,
    value: String,
) {
    writeDeviceMode(deviceMode, value)
    edit().putString("device_mode", value).apply()
    // Any value other than "fold" is labelled as phone logic, though the value is stored
    // unchanged.
    val label = if (value == "fold") "折叠屏逻辑" else "手机逻辑"
    writeStatusMessage(statusMessage, "已切换为$label，强停 SystemUI 后生效")
    appendDebugLog(debugLog, "设备逻辑 → ${if (value == "fold") "折叠屏(fold)" else "手机(phone)"}（已写入 config）")
}

fun SharedPreferences.onGlassEnabledChange(
    glassSettings: UiGlassSettings,
    debugLog: MutableState<String>,
    value: Boolean,
) {
    // Only glassSettings and the "glass_enabled" key change here.
    glassSettings.enabled = value
    edit().putBoolean(PREF_GLASS_ENABLED, value).apply()
    appendDebugLog(debugLog, "玻璃效果 → $value（已写入 config）")
}

/*
 * Supplies the top-level actions and two bar wrappers behind the main screen. Glass blur and
 * transparency changes update the settings object and SharedPreferences. The su check and the
 * SystemUI kill run on the IO dispatcher and report back through Compose state, dialogs and
 * toasts. A debug log is gathered, copied and cleared through appendDebug. Each action takes the
 * MutableState holders it updates rather than owning them, so the caller must pass the same shared
 * set to every action.
 */
/**
 * The in-memory setting changes first so the UI reacts at once; apply() then writes
 * "glass_blur_radius" asynchronously.
 */
internal fun onGlassBlurChange(settings: UiGlassSettings, preferences: SharedPreferences, value: Long) {
    settings.blurRadius = value
    preferences.edit().putLong(PREF_GLASS_BLUR_RADIUS, value).apply()
}

/**
 * Same order as the blur handler, persisting under "glass_transparency".
 */
internal fun onGlassTransparencyChange(settings: UiGlassSettings, preferences: SharedPreferences, value: Long) {
    settings.transparency = value
    preferences.edit().putLong(PREF_GLASS_TRANSPARENCY, value).apply()
}

internal fun startCheckSu(
    scope: CoroutineScope,
    checking: MutableState<Boolean>,
    statusText: MutableState<String>,
    preferences: SharedPreferences,
    debugLog: MutableState<String>,
    dialogInfo: MutableState<DialogInfo?>,
) {
    // The checking flag guards against reentry: a second tap while a check runs returns without
    // launching anything, and the flag clears only after the IO work finishes.
    if (checking.value) return
    checking.value = true; statusText.value = "正在检测 su…"; preferences.appendDebugLog(debugLog, "开始检测 su…")
    scope.launch {
        // The pair's first element selects success or failure, and its second carries the message
        // shown in the dialog.
        val r: Pair<Boolean, String> = withContext(Dispatchers.IO) { checkSu() }
        checking.value = false
        if (r.first) { statusText.value = "已检测到 root"; dialogInfo.value = DialogInfo.ConfirmKill(r.second) }
        else { statusText.value = "未检测到可用 su"; dialogInfo.value = DialogInfo.NoRoot(r.second) }
        // Newlines are replaced so the message stays on one log entry line, e.g. "a\nb" becomes "a
        // | b".
        preferences.appendDebugLog(debugLog, if (r.first) "su 检测成功：${r.second.replace("\n", " | ")}" else "su 检测失败：${r.second.replace("\n", " | ")}")
    }
}

private fun doKill(
    scope: CoroutineScope,
    statusText: MutableState<String>,
    preferences: SharedPreferences,
    context: Context,
    debugLog: MutableState<String>,
) {
    // Status is set before launching so progress shows while killSystemUiAction runs on IO.
    statusText.value = "正在强停 SystemUI…"
    preferences.appendDebugLog(debugLog, "开始强停 SystemUI…")
    scope.launch {
        val r: Pair<Boolean, String> = withContext(Dispatchers.IO) { killSystemUi() }
        statusText.value = if (r.first) "已强停 SystemUI，Hook 将重载" else "强停失败：${r.second}"
        // The toast reuses the status text just assigned, so it shows the same success or failure
        // wording.
        Toast.makeText(context, statusText.value, Toast.LENGTH_SHORT).show()
        preferences.appendDebugLog(debugLog, if (r.first) "强停 SystemUI 成功" else "强停 SystemUI 失败：${r.second}")
    }
}

// 记录 App 侧的配置文件状态，并通过写入测试文件检查数据目录是否可写
internal fun refreshDebug(
    context: Context,
    preferences: SharedPreferences,
    scope: CoroutineScope,
    hookEnabled: MutableState<Boolean>,
    logicMode: MutableState<String>,
    debugLog: MutableState<String>,
) {
    val dataDir = context.applicationInfo.dataDir
    // The exists and length checks show whether the preference file named config.xml has reached
    // disk.
    val prefsFile = File(dataDir, "shared_prefs/config.xml")
    preferences.appendDebugLog(debugLog, "—— App 视角 ——")
    preferences.appendDebugLog(debugLog, "dataDir=$dataDir")
    preferences.appendDebugLog(debugLog, "prefsFile=${prefsFile.absolutePath}")
    preferences.appendDebugLog(debugLog, "prefsFile.exists=${prefsFile.exists()} len=${prefsFile.length()}")
    preferences.appendDebugLog(debugLog, "prefs.all=${preferences.all}")
    // listFiles returns null when the directory is missing or unreadable, which is logged as
    // "(空)".
    val prefsList = File(dataDir, "shared_prefs").listFiles()?.joinToString { it.name } ?: "(空)"
    preferences.appendDebugLog(debugLog, "shared_prefs.list=$prefsList")
    try {
        val marker = File(context.filesDir, "diag_marker.txt")
        marker.writeText("marker ${Date()}")
        preferences.appendDebugLog(debugLog, "已写入标记文件：${marker.absolutePath} exists=${marker.exists()}")
    } catch (e: Throwable) {
        preferences.appendDebugLog(debugLog, "写入标记文件失败：$e")
    }
    // commit() writes synchronously and returns its result, so the file checks in the same line
    // reflect this write.
    preferences.appendDebugLog(debugLog, "commit=${preferences.edit().putString("test_commit", "ok").commit()} file.exists=${prefsFile.exists()} len=${prefsFile.length()}")
    try {
        // Writing a plain file straight into shared_prefs tests that directory's writability apart
        // from SharedPreferences; any failure is logged, not thrown.
        val direct = File(dataDir, "shared_prefs/direct_test.txt")
        direct.writeText("direct ${System.currentTimeMillis()}")
        val exists = direct.exists()
        val length = direct.length()
        val list = File(dataDir, "shared_prefs").listFiles()?.joinToString { it.name } ?: "(空)"
        preferences.appendDebugLog(debugLog, "direct.write exists=$exists len=$length shared_prefs.list=$list")
    } catch (e: Throwable) {
        preferences.appendDebugLog(debugLog, "direct.write 失败：$e")
    }
    // Only the value "fold" is logged as foldable; any other mode shows as phone.
    preferences.appendDebugLog(debugLog, "开始刷新诊断…（Hook=${if (hookEnabled.value) "开" else "关"}，逻辑=${if (logicMode.value == "fold") "折叠屏" else "手机"}）")
    scope.launch {
        // This text is appended only after the IO call returns, so it can land after entries
        // logged later on the main thread.
        val text: String = withContext(Dispatchers.IO) { collectDiagnostics() }
        preferences.appendDebugLog(debugLog, text)
    }
}

internal fun copyDebug(context: Context, debugLog: MutableState<String>) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // Copies the in-memory log held in the state, not the preference copy.
    clipboard.setPrimaryClip(ClipData.newPlainText("IslandMiddle debug", debugLog.value))
    Toast.makeText(context, "调试日志已复制", Toast.LENGTH_SHORT).show()
}

internal fun clearDebug(preferences: SharedPreferences, context: Context, debugLog: MutableState<String>) {
    // Clears both the state and the persisted "debug_log" entry, so the log stays empty after a
    // restart.
    debugLog.value = ""
    preferences.edit().remove("debug_log").apply()
    Toast.makeText(context, "调试日志已清空", Toast.LENGTH_SHORT).show()
}

// ===== UI 层 =====

@Composable
private fun IslandMiddleTopBar(
    tab: Tab,
    scrollBehavior: ScrollBehavior,
    backdrop: LayerBackdrop?,
    preferences: SharedPreferences,
    scope: CoroutineScope,
    checking: MutableState<Boolean>,
    statusText: MutableState<String>,
    debugLog: MutableState<String>,
    dialogInfo: MutableState<DialogInfo?>,
) {
    // Rebuilt only when preferences or scope change, so IslandTopBar gets the same callback across
    // recompositions.
    val onCheckSu: () -> Unit = remember(preferences, scope) {
        { startCheckSu(scope, checking, statusText, preferences, debugLog, dialogInfo) }
    }
    IslandTopBar(tab.title, tab.subtitle, scrollBehavior, backdrop, onCheckSu)
}

@Composable
private fun IslandMiddleBottomBar(
    hidden: Boolean,
    tabs: List<BottomDestination>,
    backdrop: LayerBackdrop?,
    selectedIndex: MutableIntState,
) {
    // When hidden, the bottom bar is not composed at all.
    if (!hidden) {
        // Has no keys, so the first selectedIndex holder stays captured for this composition.
        val onSelect: (Int) -> Unit = remember { { index: Int -> selectedIndex.intValue = index } }
        IslandBottomBar(tabs, selectedIndex.intValue, onSelect, backdrop)
    }
}

/*
 * Lays out the app's main body: the selected tab's page in one of three arrangements, plus a root
 * dialog driven by a nullable DialogInfo. The selected tab lives in a MutableIntState that rail
 * items write and the body reads. Page data sits in separate MutableState holders. The body reads
 * them during composition and passes plain values to PageBody, and the lambdas passed with them
 * send edits back to helper functions that take the same holders and SharedPreferences. The dialog
 * is shown whenever info is non-null, and dismissing it clears dialogState.
 */
/**
 * Emits one rail item per Tab entry in Tab.entries order, and an item's position in that order is
 * the value stored in selectedTab, so reordering the enum changes which page a stored index opens.
 */
@Composable
private fun IslandMiddleAppRailItems(selectedTab: MutableIntState) {
    // The index is counted by hand: the third entry gets 2 and is drawn selected when
    // selectedTab.intValue is 2.
    var nextIndex = 0
    for (element in Tab.entries) {
        val tab = element
        val index = nextIndex
        val selected = selectedTab.intValue == index
        // Keyed on index, so an item's click lambda is rebuilt only when its position changes, not
        // on every recomposition.
        val onClick = remember(index) {
            { selectedTab.intValue = index }
        }
        NavigationRailItem(
            selected = selected,
            onClick = onClick,
            icon = tabIcon(tab),
            label = tab.title
        )
        // Incrementing after the item is emitted keeps indices running from 0 to Tab.entries.size
        // - 1 with no gaps.
        nextIndex = index + 1
    }
}

// Scaffold content: the selected page, optionally beside a navigation rail, and the root dialog.
@Composable
private fun IslandMiddleAppBody(
    backdrop: LayerBackdrop?,
    info: DialogInfo?,
    useGlassRail: Boolean,
    railState: GlassNavigationRailState,
    modifier: Modifier,
    settings: UiGlassSettings,
    preferences: SharedPreferences,
    scope: CoroutineScope,
    context: Context,
    showRail: Boolean,
    selectedTab: MutableIntState,
    enabledState: MutableState<Boolean>,
    statusTextState: MutableState<String>,
    deviceModeState: MutableState<String>,
    checkingState: MutableState<Boolean>,
    debugLogState: MutableState<String>,
    dialogState: MutableState<DialogInfo?>,
    padding: PaddingValues
) {
    // The outer Box applies recordPage(backdrop) and the background across the full screen, while
    // the inner Box applies the scaffold padding, so only the page content is inset.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .recordPage(backdrop)
            .background(MiuixTheme.colorScheme.background)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // The layout is picked in priority order: glass rail first, then a standard rail, then
            // the page alone. useGlassRail wins even when showRail is also true, and this branch
            // draws no rail itself.
            if (useGlassRail) {
                // The glass rail floats over the page, so the page keeps clear of it.
                val selectedIndex = selectedTab.intValue
                val railModifier = Modifier
                    .fillMaxSize()
                    .railContentClearance(railState)
                // Reading the holders here, rather than inside PageBody, makes a change to any of
                // them recompose this body, and PageBody then receives the new plain value.
                val enabled = enabledState.value
                val deviceMode = deviceModeState.value
                val checking = checkingState.value
                val statusText = statusTextState.value
                val debugLog = debugLogState.value
                // All three PageBody calls pass the same arguments except the second modifier, so
                // any change to PageBody's parameters must be repeated in every branch.
                PageBody(
                    selectedIndex, railModifier, modifier, settings,
                    { preferences.onGlassEnabledChange(settings, debugLogState, it) },
                    { onGlassBlurChange(settings, preferences, it) },
                    { onGlassTransparencyChange(settings, preferences, it) },
                    enabled,
                    { preferences.onEnabledChange(enabledState, statusTextState, debugLogState, it) },
                    deviceMode,
                    { preferences.onDeviceModeChange(deviceModeState, statusTextState, debugLogState, it) },
                    checking, statusText,
                    { startCheckSu(scope, checkingState, statusTextState, preferences, debugLogState, dialogState) },
                    debugLog,
                    { refreshDebug(context, preferences, scope, enabledState, deviceModeState, debugLogState) },
                    { copyDebug(context, debugLogState) },
                    { clearDebug(preferences, context, debugLogState) }
                )
            } else if (showRail) {
                val rowModifier = Modifier.fillMaxSize()
                Row(
                    modifier = rowModifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // This rail gets its own freshly remembered state, separate from railState,
                    // which only the glass branch uses.
                    NavigationRail(rememberNavigationRailState()) {
                        IslandMiddleAppRailItems(selectedTab)
                    }
                    val selectedIndex = selectedTab.intValue
                    // weight(1f) gives the page whatever width the rail leaves in the Row.
                    val contentModifier = Modifier
                        .weight(1f)
                        .fillMaxSize()
                    val enabled = enabledState.value
                    val deviceMode = deviceModeState.value
                    val checking = checkingState.value
                    val statusText = statusTextState.value
                    val debugLog = debugLogState.value
                    PageBody(
                        selectedIndex, contentModifier, modifier, settings,
                        { preferences.onGlassEnabledChange(settings, debugLogState, it) },
                        { onGlassBlurChange(settings, preferences, it) },
                        { onGlassTransparencyChange(settings, preferences, it) },
                        enabled,
                        { preferences.onEnabledChange(enabledState, statusTextState, debugLogState, it) },
                        deviceMode,
                        { preferences.onDeviceModeChange(deviceModeState, statusTextState, debugLogState, it) },
                        checking, statusText,
                        { startCheckSu(scope, checkingState, statusTextState, preferences, debugLogState, dialogState) },
                        debugLog,
                        { refreshDebug(context, preferences, scope, enabledState, deviceModeState, debugLogState) },
                        { copyDebug(context, debugLogState) },
                        { clearDebug(preferences, context, debugLogState) }
                    )
                }
            } else {
                // With no rail at all, the page simply fills the padded area.
                val selectedIndex = selectedTab.intValue
                val pageModifier = Modifier.fillMaxSize()
                val enabled = enabledState.value
                val deviceMode = deviceModeState.value
                val checking = checkingState.value
                val statusText = statusTextState.value
                val debugLog = debugLogState.value
                PageBody(
                    selectedIndex, pageModifier, modifier, settings,
                    { preferences.onGlassEnabledChange(settings, debugLogState, it) },
                    { onGlassBlurChange(settings, preferences, it) },
                    { onGlassTransparencyChange(settings, preferences, it) },
                    enabled,
                    { preferences.onEnabledChange(enabledState, statusTextState, debugLogState, it) },
                    deviceMode,
                    { preferences.onDeviceModeChange(deviceModeState, statusTextState, debugLogState, it) },
                    checking, statusText,
                    { startCheckSu(scope, checkingState, statusTextState, preferences, debugLogState, dialogState) },
                    debugLog,
                    { refreshDebug(context, preferences, scope, enabledState, deviceModeState, debugLogState) },
                    { copyDebug(context, debugLogState) },
                    { clearDebug(preferences, context, debugLogState) }
                )
            }
        }
    }

    // Visibility comes only from info being non-null. The OverlayDialog stays composed while
    // hidden, with an empty title and message.
    val hasInfo = info != null
    // The title is chosen by DialogInfo subtype, and the null case yields empty text, which is
    // never seen because show is false.
    val title: String = when (info) {
        is DialogInfo.NoRoot -> "未检测到 Root"
        is DialogInfo.ConfirmKill -> "已检测到 Root"
        null -> ""
    }
    // For ConfirmKill, the message is a fixed prompt naming the su killall command for
    // com.android.systemui, followed by a blank line and the rootInfo text carried by the info.
    // NoRoot shows its own message.
    val message: String = when (info) {
        is DialogInfo.NoRoot -> info.message
        is DialogInfo.ConfirmKill ->
            "\u5c06\u6267\u884c su -c killall com.android.systemui\n\u786e\u8ba4\u5f3a\u505c\u5417\uff1f\n\n" +
                    info.rootInfo
        null -> ""
    }
    // Remembered once with no key, so the same lambda is reused across recompositions. It only
    // clears dialogState.
    val onDismiss = remember {
        { dialogState.value = null }
    }
    // The content receives the same info along with the dialog, status-text and debug-log holders, so
    // it can read the dialog's case and update those states itself.
    OverlayDialog(
        show = hasInfo,
        title = title,
        summary = message,
        onDismissRequest = onDismiss,
        content = {
            DialogButtons(info, preferences, scope, context, dialogState, statusTextState, debugLogState)
        }
    )
}

/*
 * Private helpers for the screen's UI: a tab-selection setter, the button row for the current
 * dialog, and an icon per tab. Every button clears the shared dialog state, which hides the
 * dialog, and only the ConfirmKill row also calls doKill with the status text, prefs and debug log.
 */
/**
 * Writing intValue on the shared MutableIntState makes composables reading the selected tab
 * recompose.
 */
private fun selectIndex(index: Int, selectedTab: MutableIntState) { selectedTab.intValue = index }

@Composable
private fun DialogButtons(
    info: DialogInfo?,
    prefs: SharedPreferences,
    scope: CoroutineScope,
    context: Context,
    dialog: MutableState<DialogInfo?>,
    statusText: MutableState<String>,
    debugLog: MutableState<String>,
) {
    // Arrangement.End pushes the buttons to the right edge, and the kill case puts an 8 dp gap
    // between its pair.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
        // Only ConfirmKill gets two buttons; every other DialogInfo subtype falls to else and gets
        // a single dismiss button.
        when (info) {
            is DialogInfo.ConfirmKill -> {
                TextButton("取消", onClick = { dialog.value = null })
                Spacer(Modifier.width(8.dp))
                // Close the dialog first, then run the force stop
                TextButton("强停", onClick = {
                    dialog.value = null
                    doKill(scope, statusText, prefs, context, debugLog)
                })
            }
            else -> TextButton("知道了", onClick = { dialog.value = null })
        }
    }
}

/**
 * This when has no else, so adding a Tab value stops compilation until it gets an icon here.
 */
private fun tabIcon(tab: Tab): ImageVector = when (tab) {
    Tab.Home -> MiuixIcons.Home
    Tab.About -> MiuixIcons.Info
}

/*
 * Renders the app's page area: a width-capped, scrollable column that crossfades between the home
 * page and the about page, with a helper that puts an optional small title above a full-width
 * card. PageBody holds no state of its own. It passes the glass settings, enable switch, device
 * mode, check status, debug log and their callbacks straight through to HomePage, so the caller
 * owns all of that state.
 */
@Composable
private fun PageBody(
    page: Int,
    modifier: Modifier,
    scrollModifier: Modifier,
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
    onClearDebug: () -> Unit
) {
    // TopCenter keeps the column horizontally centred once the screen is wider than the 680dp cap.
    Box(modifier = modifier, contentAlignment = Alignment.TopCenter) {
        // The scroll state is remembered outside AnimatedContent, so both pages share one scroll
        // offset. After switching pages, the new page starts at the old offset, clamped to its own
        // content height. scrollModifier is applied before verticalScroll, so it wraps the scroll
        // container rather than the content.
        Column(
            modifier = Modifier
                .widthIn(max = 680.dp)
                .fillMaxSize()
                .then(scrollModifier)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // fadeIn togetherWith fadeOut runs both fades at once, so the outgoing and incoming
            // pages are briefly composed together.
            AnimatedContent(
                targetState = page,
                transitionSpec = {
                    fadeIn() togetherWith fadeOut()
                },
                label = "page"
            ) { targetPage ->
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Page 0 is the home page; any other page shows the about page.
                    when (targetPage) {
                        0 -> HomePage(
                            glassSettings = glassSettings,
                            onGlassEnabledChange = onGlassEnabledChange,
                            onGlassBlurChange = onGlassBlurChange,
                            onGlassTransparencyChange = onGlassTransparencyChange,
                            enabled = enabled,
                            onEnabledChange = onEnabledChange,
                            deviceMode = deviceMode,
                            onDeviceModeChange = onDeviceModeChange,
                            checking = checking,
                            statusText = statusText,
                            onStartCheck = onStartCheck,
                            debugLog = debugLog,
                            onRefreshDebug = onRefreshDebug,
                            onCopyDebug = onCopyDebug,
                            onClearDebug = onClearDebug
                        )
                        else -> AboutPage()
                    }
                }
            }
            // This spacer sits inside the scrolling column, so it adds 24dp of space below
            // whichever page is shown.
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

/**
 * With a null title, only the card is drawn and no header space is reserved.
 */
@Composable
internal fun SectionCard(
    title: String? = null,
    subtitle: String? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    title?.let { SmallTitle(text = it) }
    subtitle?.let { Text(it, Modifier.padding(horizontal = 28.dp), color = MiuixTheme.colorScheme.onSurfaceVariantSummary, style = MiuixTheme.textStyles.footnote1) }
    Card(modifier = Modifier.fillMaxWidth(), content = content)
}

/*
 * Builds the About screen as a column of SectionCard blocks: a header card, an app-info list, and
 * two text sections filled by App, Principle and Tips. Version and package data come from the
 * package manager of the current context. bulletItem draws one dot-marked line of text. execSu
 * runs a command through su with a timeout and returns a CmdResult holding the success flag,
 * stdout and stderr, so a failure never throws to the caller.
 */
/**
 * 关于页——四个 SectionCard：顶部卡片 + 应用信息 + 原理 + 说明。
 * 版本/包名通过 LocalContext 取得，并按 context remember。
 */
@Composable
private fun AboutPage() {
    val context = LocalContext.current
    // context 不变时只计算一次
    val (versionName, versionCode, packageName) = remember(context) {
        val pi = context.packageManager.getPackageInfo(context.packageName, 0)
        // API 28 and above expose the long version code; older releases only have the int field,
        // which is widened to Long so both paths give the same type.
        val code = if (Build.VERSION.SDK_INT >= 28) pi.longVersionCode else @Suppress("DEPRECATION") pi.versionCode.toLong()
        // A null versionName shows as "?", so the row reads for example "? (12)" instead of
        // failing.
        Triple(pi.versionName ?: "?", code, context.packageName)
    }

    // The header card has no title, so only the content lambda is passed.
    SectionCard(content = { aboutHeaderContent() })

    SectionCard("应用信息") {
        Column(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            StatusRow("版本", "$versionName ($versionCode)", MiuixTheme.colorScheme.primary)
            HorizontalDivider()
            StatusRow("包名", packageName, MiuixTheme.colorScheme.primary)
            HorizontalDivider()
            StatusRow("作用域", "com.android.systemui", MiuixTheme.colorScheme.primary)
            HorizontalDivider()
            StatusRow("框架", "LSPosed (Xposed API 82)", MiuixTheme.colorScheme.primary)
        }
    }

    SectionCard("原理", content = { principleContent() })

    SectionCard("说明", content = { notesContent() })
}

@Composable
internal fun bulletItem(text: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // 点标记
        Box(
            modifier = Modifier
                .size(5.dp)
                .padding(top = 7.dp)
                .background(MiuixTheme.colorScheme.primary, shape = CircleShape)
        )
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the text all width left after the dot and spacer, so long text wraps
        // beside the dot instead of pushing it away.
        Text(text, modifier = Modifier.weight(1f), color = MiuixTheme.colorScheme.onSurfaceVariantSummary, style = MiuixTheme.textStyles.body1)
    }
}

/**
 * 用 su -c 执行命令，分别收集 stdout/stderr；超时则强制结束进程。
 */
private fun execSu(command: String, timeoutMs: Long = 5000L): CmdResult {
    return try {
        val process = Runtime.getRuntime().exec(arrayOf("su", "-c", command))

        val stdout = StringBuilder()
        val stderr = StringBuilder()
        // Each stream is drained on its own thread so a full stdout or stderr pipe cannot stall
        // the child while waitFor blocks. runCatching drops read errors, leaving whatever text was
        // gathered.
        val tOut = Thread { runCatching { process.inputStream.bufferedReader().use { stdout.append(it.readText()) } } }
        val tErr = Thread { runCatching { process.errorStream.bufferedReader().use { stderr.append(it.readText()) } } }
        tOut.start()
        tErr.start()

        val finished = process.waitFor(timeoutMs, java.util.concurrent.TimeUnit.MILLISECONDS)
        if (!finished) {
            // On timeout the result carries any stdout collected so far, but stderr is replaced by
            // the timeout message, for example "超时 5000ms，已终止".
            process.destroyForcibly()
            tOut.join(500)
            tErr.join(500)
            return CmdResult(false, stdout.toString(), "超时 ${timeoutMs}ms，已终止")
        }
        // Joins are capped at one second, so output from a reader still running after that may be
        // missing from the result.
        tOut.join(1000)
        tErr.join(1000)
        // Success means exit code 0 only.
        val ok = process.exitValue() == 0
        CmdResult(ok, stdout.toString(), stderr.toString())
    } catch (t: Throwable) {
        // Any throwable, such as exec failing because su is absent, becomes a failed result with
        // its message as stderr.
        CmdResult(false, "", t.message ?: t.toString())
    }
}

/*
 * Gathers root-shell diagnostics and restarts SystemUI, all through execSu, whose result exposes
 * ok, out and err. collectDiagnostics joins the outputs of a fixed series of su commands into one
 * report, checkSu checks for uid 0 and lists known root paths, and killSystemUi tries kill
 * commands in order, returning a success flag plus a log of every attempt.
 */
fun collectDiagnostics(): String {
    // A failure becomes a prefixed message of at most 300 chars, taken from err or from out when
    // err is blank; an empty success prints a placeholder.
    fun su(cmd: String): String {
        val r = execSu(cmd)
        if (!r.ok) return "失败: ${(r.err.ifBlank { r.out }).trim().take(300)}"
        return r.out.trim().ifBlank { "(空)" }
    }

    return buildString {
        appendLine("SystemUI PID: ${su("pidof com.android.systemui")}")
        appendLine("muiltdisplay_type: ${su("getprop persist.sys.muiltdisplay_type")}")
        appendLine("multi_display_type: ${su("getprop persist.sys.multi_display_type")}")
        appendLine("ro.build.characteristics: ${su("getprop ro.build.characteristics")}")
        appendLine("—— su 视角的数据目录 ——")
        val dataCtx = su("ls -la /data/user/0/com.cynevel.islandmiddle/shared_prefs/ /data/user/0/com.cynevel.islandmiddle/files/ 2>&1")
        appendLine(dataCtx)
        appendLine("—— 真实配置文件（New XSharedPreferences 重定向） ——")
        val cfg = su("ls -laZ \$(find /data/misc/apexdata -name config.xml 2>/dev/null | grep islandmiddle)")
        appendLine(cfg)
        appendLine("—— 模块关键日志 ——")
        // Only the last 40 matching lines are kept, so the report stays bounded.
        append(su("grep -E 'IslandMiddle: (device mode|fold props|forced true|hooked|hooks installed)' /data/adb/lspd/log/modules_*.log | tail -40"))
    }
}

fun checkSu(): Pair<Boolean, String> {
    val paths = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/data/adb/ksu/bin/busybox", "/data/adb/magisk")
    val exists = paths.filter { File(it).exists() }
    val result = execSu("id")
    // Root needs both a successful run and uid=0 in the output.
    val isRoot = result.ok && result.out.contains("uid=0")
    // Falls back to err, then "unknown", so the message always has a uid line.
    val idLine = result.out.lineSequence().firstOrNull { it.contains("uid=") } ?: result.err.ifBlank { "unknown" }

    val msg = buildString {
        append("uid: $idLine")
        if (exists.isNotEmpty()) append("\n路径: ${exists.joinToString()}")
        if (result.err.isNotBlank()) append("\nerr: ${result.err.trim().take(120)}")
    }
    return isRoot to msg
}

fun killSystemUi(): Pair<Boolean, String> {
    val cmds = listOf(
        "killall com.android.systemui",
        "pkill -9 -f com.android.systemui || kill -9 \$(pidof com.android.systemui)",
    )

    val logs = mutableListOf<String>()

    for (cmd in cmds) {
        val cmdResult = execSu(cmd)
        // The logged exit is derived from ok, not the real exit code.
        logs += "[cmd] exit=${if (cmdResult.ok) 0 else 1} $cmd\n${"out=${cmdResult.out.trim().take(200)}"} ${"err=${cmdResult.err.trim().take(200)}"}"
        // The first success wins; if killall succeeds, the pkill fallback never runs.
        if (cmdResult.ok) {
            return true to logs.joinToString("\n")
        }
        // Stop trying further commands once su reports a timeout.
        if (cmdResult.err.contains("超时", ignoreCase = true)) {
            return false to logs.joinToString("\n")
        }
    }

    return false to logs.joinToString("\n")
}
