/*
 * Draws the home screen as three cards: hook status, a button that force-stops SystemUI, and
 * settings for the glass bar effect. The composable holds no state of its own. Every value it
 * shows comes in as a parameter, and every user action goes back out through a callback, so the
 * caller owns and stores the state. SectionCard and StatusRow are used here for layout.
 */
package com.cynevel.islandmiddle

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import top.yukonga.miuix.kmp.basic.Button
import top.yukonga.miuix.kmp.basic.ButtonDefaults
import top.yukonga.miuix.kmp.material.isRuntimeShaderSupported
import top.yukonga.miuix.kmp.preference.SwitchPreference
import top.yukonga.miuix.kmp.theme.MiuixTheme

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
            top.yukonga.miuix.kmp.basic.HorizontalDivider()
            // 当前走的设备逻辑，区分手机/折叠屏
            val modeText = if (deviceMode == "fold") "折叠屏逻辑" else "手机逻辑"
            // Any value other than exactly "fold" shows the phone label, including an empty or
            // unknown mode.
            StatusRow("设备逻辑", modeText, MiuixTheme.colorScheme.primary)
            top.yukonga.miuix.kmp.basic.HorizontalDivider()
            // An empty log shows a placeholder, so this row never renders blank.
            StatusRow("操作结果", log.ifEmpty { "暂无" }, MiuixTheme.colorScheme.onSurfaceVariantSummary)
        }
    }

    SectionCard {
        Column(Modifier.padding(horizontal = 20.dp, vertical = 16.dp)) {
            top.yukonga.miuix.kmp.basic.Text("以 root 强停 SystemUI，使模块 Hook 立即重新加载。",
                color = MiuixTheme.colorScheme.onSurfaceVariantSummary, style = MiuixTheme.textStyles.body1)
            Spacer(Modifier.height(14.dp))
            // The button is disabled while busy, so a second tap cannot start another force stop
            // while the su check is still running.
            Button(onClick = onForceStop, modifier = Modifier.fillMaxWidth().height(52.dp), enabled = !busy, colors = ButtonDefaults.buttonColorsPrimary()) {
                top.yukonga.miuix.kmp.basic.Text(if (busy) "检测 su 中…" else "强停 SystemUI", fontSize = MiuixTheme.textStyles.title3.fontSize)
            }
        }
    }

    SectionCard {
        SwitchPreference(checked = cfg.enabled, onCheckedChange = onGlassEnabledChange, title = "玻璃效果", summary = if (cfg.enabled) "顶栏与底栏采样页面内容做真模糊（HyperOS 4 风格）" else "已关闭，顶栏与底栏回退为不透明实色", insideMargin = PaddingValues(20.dp, 10.dp))
        // 模糊参数仅在开启且支持 RuntimeShader 时可调
        if (cfg.enabled && isRuntimeShaderSupported()) {
            top.yukonga.miuix.kmp.basic.HorizontalDivider()
            // The slider reports a Float, and toLong truncates it, so 23.9 is passed on as 23.
            top.yukonga.miuix.kmp.preference.SliderPreference(title = "模糊强度", value = cfg.blurRadius.toFloat(), onValueChange = { onBlurRadiusChange(it.toLong()) }, valueText = "${cfg.blurRadius}dp", valueRange = 8F..80F, steps = 72, insideMargin = PaddingValues(20.dp, 10.dp))
            top.yukonga.miuix.kmp.basic.HorizontalDivider()
            // The value is a percentage from 0 to 100, truncated the same way, so 42.7 becomes 42.
            top.yukonga.miuix.kmp.preference.SliderPreference(title = "玻璃透明度", value = cfg.transparency.toFloat(), onValueChange = { onTransparencyChange(it.toLong()) }, valueText = "${cfg.transparency}%", valueRange = 0F..100F, steps = 100, summary = "数值越大越通透，玻璃上的着色越弱", insideMargin = PaddingValues(20.dp, 10.dp))
        }
    }
}
