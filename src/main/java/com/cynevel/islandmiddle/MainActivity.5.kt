/*
 * Draws the app's home screen as one scrolling list of cards: HomePage owns no state, so every
 * value it shows arrives as a parameter and every user action leaves through a callback, and the
 * caller must supply new values for the screen to change. The position card, action card and
 * diagnostic section each get only the values and callbacks they need. numberedItem draws a single
 * row with a fixed-width number column and a text column that wraps.
 */
package com.cynevel.islandmiddle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.add
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.basic.HorizontalDivider
import top.yukonga.miuix.kmp.basic.Scaffold
import top.yukonga.miuix.kmp.basic.SmallTopAppBar
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.basic.TextButton
import top.yukonga.miuix.kmp.theme.MiuixTheme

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
private fun numberedItem(number: String, text: String) {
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
