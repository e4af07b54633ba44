/*
 * Builds the About screen as a column of SectionCard blocks: a header card, an app-info list, and
 * two text sections filled by App, Principle and Tips. Version and package data come from the
 * package manager of the current context. bulletItem draws one dot-marked line of text. execSu
 * runs a command through su with a timeout and returns a CmdResult holding the success flag,
 * stdout and stderr, so a failure never throws to the caller.
 */
package com.cynevel.islandmiddle

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.basic.HorizontalDivider
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.MiuixTheme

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
    SectionCard(content = { App() })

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

    SectionCard("原理", content = { Principle() })

    SectionCard("说明", content = { Tips() })
}

@Composable
private fun bulletItem(text: String) {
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
