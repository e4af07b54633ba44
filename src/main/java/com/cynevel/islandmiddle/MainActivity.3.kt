/*
 * Defines a reusable status line and the home settings screen. HomePage holds no state of its own:
 * it shows the values its caller passes in and reports each user action back through a callback.
 * Each group of controls or text sits in its own titled SectionCard, in a fixed top-to-bottom
 * order. The status, shortcut, appearance and debug groups are handed to separate section
 * composables, which receive only the values and callbacks they need.
 */
package com.cynevel.islandmiddle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.basic.HorizontalDivider
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.preference.RadioButtonPreference
import top.yukonga.miuix.kmp.preference.SwitchPreference
import top.yukonga.miuix.kmp.theme.MiuixTheme

// A single label/value line with a colored dot in front of it.
@Composable
private fun StatusRow(label: String, value: String, valueColor: Color) {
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
private fun HomePage(
    settings: UiGlassSettings,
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
            settings = settings,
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
