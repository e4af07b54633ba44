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
    val glassEnabled = remember { mutableStateOf(false) }
    val statusMessage = remember { mutableStateOf("") }
    val dialogInfo = remember { mutableStateOf<DialogInfo?>(null) }
    val tabIndex = remember { mutableIntStateOf(0) }
    val debugLog = remember { mutableStateOf(prefs.getString("debug_log", "") ?: "") }

    // Keyed on prefs, so this object is rebuilt only if the prefs instance changes.
    // onGlassEnabledChange changes its enabled field in place rather than replacing it.
    val glassSettings = remember(prefs) {
        UiGlassSettings(
            enabled = prefs.getBoolean("glass_enabled", true),
            transparency = prefs.getLong(
                "glass_transparency",
                8L,
            ),
            blurRadiusDp = prefs.getLong("glass_blur_radius", 30L),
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
                islandMiddleAppBar(
                    tab = current,
                    scrollBehavior = scrollBehavior,
                    backdrop = backdrop,
                    prefs = prefs,
                    scope = scope,
                    glassEnabled = glassEnabled,
                    statusMessage = statusMessage,
                    debugLog = debugLog,
                    dialogVisible = dialogInfo,
                )
            },
            bottomBar = {
                islandMiddleNavigation(
                    isWide = isWide,
                    destinations = bottomDestinations,
                    backdrop = backdrop,
                    tabIndex = tabIndex,
                )
            },
        ) { paddingValues ->
            islandMiddlePages(
                backdrop = backdrop,
                currentDialog = currentDialog,
                showRail = showRail,
                railState = railState,
                modifier = nestedScrollModifier,
                glassSettings = glassSettings,
                prefs = prefs,
                scope = scope,
                context = context,
                isWide = isWide,
                tabIndex = tabIndex,
                enabled = enabled,
                statusMessage = statusMessage,
                deviceMode = deviceMode,
                glassEnabled = glassEnabled,
                debugLog = debugLog,
                dialogInfo = dialogInfo,
                paddingValues = paddingValues,
            )
        }

        // The rail comes after the Scaffold inside the Box, so it is drawn on top of it at the
        // top-start corner.
        if (showRail) {
            IslandNavigationRail(
                destinations = bottomDestinations,
                currentIndex = tabIndex.value,
                onSelect = { tabIndex.value = it },
                backdrop = backdrop,
                railState = railState,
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
    // Only glassSettings and the "glass_enabled" key change here. The glassEnabled state holder
    // created in IslandMiddleApp is not touched.
    glassSettings.enabled = value
    edit().putBoolean("glass_enabled", value).apply()
    appendDebugLog(debugLog, "玻璃效果 → $value（已写入 config）")
}
