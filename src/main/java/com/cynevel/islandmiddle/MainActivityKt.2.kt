/*
 * Supplies the top-level actions and two bar wrappers behind the main screen. Glass blur and
 * transparency changes update the settings object and SharedPreferences. The su check and the
 * SystemUI kill run on the IO dispatcher and report back through Compose state, dialogs and
 * toasts. A debug log is gathered, copied and cleared through appendDebug. Each action takes the
 * MutableState holders it updates rather than owning them, so the caller must pass the same shared
 * set to every action.
 */
package com.cynevel.islandmiddle

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import java.io.File
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.yukonga.miuix.kmp.basic.ScrollBehavior
import top.yukonga.miuix.kmp.blur.LayerBackdrop

/**
 * The in-memory setting changes first so the UI reacts at once; apply() then writes
 * "glass_blur_radius" asynchronously.
 */
internal fun onGlassBlurChange(settings: UiGlassSettings, preferences: SharedPreferences, value: Long) {
    settings.blurRadius = value
    preferences.edit().putLong("glass_blur_radius", value).apply()
}

/**
 * Same order as the blur handler, persisting under "glass_transparency".
 */
internal fun onGlassTransparencyChange(settings: UiGlassSettings, preferences: SharedPreferences, value: Long) {
    settings.transparency = value
    preferences.edit().putLong("glass_transparency", value).apply()
}

internal fun startCheckSu(
    scope: CoroutineScope,
    checking: MutableState<Boolean>,
    statusText: MutableState<String>,
    preferences: SharedPreferences,
    debugLog: MutableState<String>,
    dialogInfo: MutableState<DialogInfo>,
) {
    // The checking flag guards against reentry: a second tap while a check runs returns without
    // launching anything, and the flag clears only after the IO work finishes.
    if (checking.value) return
    checking.value = true; statusText.value = "正在检测 su…"; appendDebug(preferences, debugLog, "开始检测 su…")
    scope.launch {
        // The pair's first element selects success or failure, and its second carries the message
        // shown in the dialog.
        val r: Pair<Boolean, String> = withContext(Dispatchers.IO) { checkSuActionResult() }
        checking.value = false
        if (r.first) { statusText.value = "已检测到 root"; dialogInfo.value = DialogInfo.ConfirmKill(r.second) }
        else { statusText.value = "未检测到可用 su"; dialogInfo.value = DialogInfo.NoRoot(r.second) }
        // Newlines are replaced so the message stays on one log entry line, e.g. "a\nb" becomes "a
        // | b".
        appendDebug(preferences, debugLog, if (r.first) "su 检测成功：${r.second.replace("\n", " | ")}" else "su 检测失败：${r.second.replace("\n", " | ")}")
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
    appendDebug(preferences, debugLog, "开始强停 SystemUI…")
    scope.launch {
        val r: Pair<Boolean, String> = withContext(Dispatchers.IO) { killSystemUiAction() }
        statusText.value = if (r.first) "已强停 SystemUI，Hook 将重载" else "强停失败：${r.second}"
        // The toast reuses the status text just assigned, so it shows the same success or failure
        // wording.
        Toast.makeText(context, statusText.value, Toast.LENGTH_SHORT).show()
        appendDebug(preferences, debugLog, if (r.first) "强停 SystemUI 成功" else "强停 SystemUI 失败：${r.second}")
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
    appendDebug(preferences, debugLog, "—— App 视角 ——")
    appendDebug(preferences, debugLog, "dataDir=$dataDir")
    appendDebug(preferences, debugLog, "prefsFile=${prefsFile.absolutePath}")
    appendDebug(preferences, debugLog, "prefsFile.exists=${prefsFile.exists()} len=${prefsFile.length()}")
    appendDebug(preferences, debugLog, "prefs.all=${preferences.all}")
    // listFiles returns null when the directory is missing or unreadable, which is logged as
    // "(空)".
    val prefsList = File(dataDir, "shared_prefs").listFiles()?.joinToString { it.name } ?: "(空)"
    appendDebug(preferences, debugLog, "shared_prefs.list=$prefsList")
    try {
        val marker = File(context.filesDir, "diag_marker.txt")
        marker.writeText("marker ${Date()}")
        appendDebug(preferences, debugLog, "已写入标记文件：${marker.absolutePath} exists=${marker.exists()}")
    } catch (e: Throwable) {
        appendDebug(preferences, debugLog, "写入标记文件失败：$e")
    }
    // commit() writes synchronously and returns its result, so the file checks in the same line
    // reflect this write.
    appendDebug(preferences, debugLog, "commit=${preferences.edit().putString("test_commit", "ok").commit()} file.exists=${prefsFile.exists()} len=${prefsFile.length()}")
    try {
        // Writing a plain file straight into shared_prefs tests that directory's writability apart
        // from SharedPreferences; any failure is logged, not thrown.
        val direct = File(dataDir, "shared_prefs/direct_test.txt")
        direct.writeText("direct ${System.currentTimeMillis()}")
        val exists = direct.exists()
        val length = direct.length()
        val list = File(dataDir, "shared_prefs").listFiles()?.joinToString { it.name } ?: "(空)"
        appendDebug(preferences, debugLog, "direct.write exists=$exists len=$length shared_prefs.list=$list")
    } catch (e: Throwable) {
        appendDebug(preferences, debugLog, "direct.write 失败：$e")
    }
    // Only the value "fold" is logged as foldable; any other mode shows as phone.
    appendDebug(preferences, debugLog, "开始刷新诊断…（Hook=${if (hookEnabled.value) "开" else "关"}，逻辑=${if (logicMode.value == "fold") "折叠屏" else "手机"}）")
    scope.launch {
        // This text is appended only after the IO call returns, so it can land after entries
        // logged later on the main thread.
        val text: String = withContext(Dispatchers.IO) { collectHookDiagnostics() }
        appendDebug(preferences, debugLog, text)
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
    backdrop: LayerBackdrop,
    preferences: SharedPreferences,
    scope: CoroutineScope,
    checking: MutableState<Boolean>,
    statusText: MutableState<String>,
    debugLog: MutableState<String>,
    dialogInfo: MutableState<DialogInfo>,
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
    tabs: List<Tab>,
    backdrop: LayerBackdrop,
    selectedIndex: MutableIntState,
) {
    // When hidden, the bottom bar is not composed at all.
    if (!hidden) {
        // Has no keys, so the first selectedIndex holder stays captured for this composition.
        val onSelect: (Int) -> Unit = remember { { index: Int -> selectedIndex.intValue = index } }
        IslandBottomBar(tabs, selectedIndex.intValue, onSelect, backdrop)
    }
}
