/*
 * Gathers root-shell diagnostics and restarts SystemUI, all through execSu, whose result exposes
 * ok, out and err. collectDiagnostics joins the outputs of a fixed series of su commands into one
 * report, checkSu checks for uid 0 and lists known root paths, and killSystemUi tries kill
 * commands in order, returning a success flag plus a log of every attempt.
 */
package com.cynevel.islandmiddle

import java.io.File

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
