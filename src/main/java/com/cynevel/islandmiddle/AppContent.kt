/*
 * Holds composable content blocks as top-level lambda values, so callers reuse the same instances
 * instead of building new ones on each use. Two of them form the app's root chain: one wraps the
 * other in ProvideNavigationEventOwner, which then shows IslandMiddleApp. The ColumnScope blocks
 * each pad a Column and fill it with text rows: usage steps, requirements, a title card, hook
 * behaviour and scope notes. They share no state.
 */
package com.cynevel.islandmiddle

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.MiuixTheme

internal val islandMiddleAppContent: @Composable () -> Unit = {
    IslandMiddleApp(LocalView.current)
}

/**
 * islandMiddleAppContent is read only when this lambda runs, so the order of the two declarations
 * does not matter.
 */
internal val mainActivityContent: @Composable () -> Unit = {
    ProvideNavigationEventOwner(islandMiddleAppContent)
}

/**
 * Step numbers are fixed strings, so inserting a step means renumbering every later one by hand.
 */
internal val usageStepsContent: @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 14.dp)) {
        numberedItem("1", "保持「启用 Hook」开关开启")
        numberedItem("2", "在「设备逻辑」中选择手机或折叠屏")
        numberedItem("3", "强停 SystemUI 后 Hook 重载，或等待系统自动重启")
        numberedItem("4", "LSPosed 作用域须勾选 SystemUI")
    }
}

internal val requirementsContent: @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 14.dp)) {
        numberedItem("1", "LSPosed 已激活本模块")
        numberedItem("2", "Hyper OS 3 及以上系统版本")
        // The command is shown as literal text, and the expected output of 1 is part of the same
        // string.
        numberedItem(
            "3",
            "settings get global support_dynamic_island 返回 1"
        )
        numberedItem("4", "强停按钮需要 su（KernelSU / Magisk 等）")
    }
}

internal val aboutHeaderContent: @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 20.dp)) {
        Text(
            text = "Island Middle",
            fontWeight = FontWeight.SemiBold,
            style = MiuixTheme.textStyles.title2
        )
        Text(
            text = "LSPosed 模块，让平板灵动岛走手机 / 折叠屏路径。",
            modifier = Modifier.padding(start = 0.dp, top = 8.dp, end = 0.dp, bottom = 0.dp),
            color = MiuixTheme.colorScheme.onSurfaceVariantSummary,
            style = MiuixTheme.textStyles.body1
        )
    }
}

internal val principleContent: @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 14.dp)) {
        bulletItem("拦截 ro.build.characteristics（单参 / 两参），兜底写入 MiuiConfigs.IS_PAD = false")
        bulletItem("Hook 插件 CommonUtils.getIS_TABLET 与 isDynamicIslandPadNoPropOnce，强制返回 false")
        bulletItem("折叠屏模式伪造 persist.sys.muiltdisplay_type=2、multi_display_type=0x13，并强制 IS_FOLD / IS_FOLDABLE = true")
        bulletItem("使灵动岛缩小态与展开态都走手机 / 折叠屏逻辑")
    }
}

internal val notesContent: @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 14.dp)) {
        bulletItem("仅处理给定 MiuiSystemUI / 插件逻辑，不改包签名")
        bulletItem("岛窗口由 miui.systemui.plugin 绘制，本模块在 SystemUI 进程内影响插件分支")
    }
}
