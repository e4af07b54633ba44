/*
 * Stand-in for miuix's preference rows (top.yukonga.miuix.kmp.preference), which is not served:
 * a title and summary with a switch, a radio mark or a slider, built on Compose foundation. The
 * switch row is toggleable (Role.Switch), the radio row selectable (Role.RadioButton), and the
 * slider takes taps, horizontal drags and the setProgress semantics action.
 */
package top.yukonga.miuix.kmp.preference

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.MiuixTheme

@Composable
fun SwitchPreference(
    title: String,
    summary: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    insideMargin: PaddingValues,
) {
    PreferenceRow(title, summary, Modifier.toggleable(checked, role = Role.Switch, onValueChange = onCheckedChange).padding(insideMargin)) {
        Box(
            modifier = Modifier
                .size(width = 48.dp, height = 28.dp)
                .background(if (checked) MiuixTheme.colorScheme.primary else MiuixTheme.colorScheme.onSurfaceVariantSummary.copy(alpha = 0.3f), CircleShape)
                .padding(3.dp),
            contentAlignment = if (checked) Alignment.CenterEnd else Alignment.CenterStart,
        ) {
            Box(Modifier.size(22.dp).background(Color.White, CircleShape))
        }
    }
}

@Composable
fun RadioButtonPreference(
    title: String,
    summary: String,
    selected: Boolean,
    onClick: () -> Unit,
    insideMargin: PaddingValues,
) {
    PreferenceRow(title, summary, Modifier.selectable(selected, role = Role.RadioButton, onClick = onClick).padding(insideMargin)) {
        val color = if (selected) MiuixTheme.colorScheme.primary else MiuixTheme.colorScheme.onSurfaceVariantSummary
        Box(
            Modifier
                .size(22.dp)
                .border(2.dp, color, CircleShape)
                .padding(5.dp)
                .background(if (selected) color else Color.Transparent, CircleShape),
        )
    }
}

/**
 * steps is the number of equal intervals the range is cut into (0 for a continuous value): 8..80
 * with 72 steps moves in whole units. A new value goes to onValueChange; value shows it once the
 * caller passes it back.
 */
@Composable
fun SliderPreference(
    title: String,
    value: Float,
    onValueChange: (Float) -> Unit,
    valueText: String,
    valueRange: ClosedFloatingPointRange<Float>,
    steps: Int,
    summary: String? = null,
    insideMargin: PaddingValues,
) {
    val onChange by rememberUpdatedState(onValueChange)
    val start = valueRange.start
    val span = valueRange.endInclusive - start
    // Snaps a fraction of the track (clamped to 0..1) to a step and turns it into a value.
    val valueAt = { fraction: Float ->
        val f = fraction.coerceIn(0f, 1f)
        start + span * (if (steps > 0) (f * steps).roundToInt() / steps.toFloat() else f)
    }
    val fraction = if (span > 0f) ((value - start) / span).coerceIn(0f, 1f) else 0f
    val primary = MiuixTheme.colorScheme.primary
    val track = MiuixTheme.colorScheme.onSurfaceVariantSummary.copy(alpha = 0.2f)
    Column(Modifier.fillMaxWidth().padding(insideMargin)) {
        PreferenceRow(title, summary, Modifier) {
            Text(valueText, color = MiuixTheme.colorScheme.onSurfaceVariantSummary)
        }
        Box(
            Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .height(28.dp)
                .semantics {
                    progressBarRangeInfo = ProgressBarRangeInfo(value, valueRange, (steps - 1).coerceAtLeast(0))
                    setProgress { target -> onChange(valueAt(if (span > 0f) (target - start) / span else 0f)); true }
                }
                .pointerInput(valueRange, steps) { detectTapGestures { onChange(valueAt(it.x / size.width)) } }
                .pointerInput(valueRange, steps) {
                    detectHorizontalDragGestures { change, _ -> onChange(valueAt(change.position.x / size.width)) }
                }
                .drawBehind {
                    val thumb = size.height / 2
                    val x = thumb + (size.width - 2 * thumb) * fraction
                    val bar = Size(size.width, 6.dp.toPx())
                    val top = Offset(0f, (size.height - bar.height) / 2)
                    drawRoundRect(track, top, bar, CornerRadius(bar.height / 2))
                    drawRoundRect(primary, top, bar.copy(width = x), CornerRadius(bar.height / 2))
                    drawCircle(primary, thumb, Offset(x, size.height / 2))
                    drawCircle(Color.White, thumb - 3.dp.toPx(), Offset(x, size.height / 2))
                },
        )
    }
}

@Composable
private fun PreferenceRow(title: String, summary: String?, modifier: Modifier, end: @Composable () -> Unit) {
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f).padding(end = 12.dp)) {
            Text(title, fontWeight = FontWeight.Medium)
            if (summary != null) {
                Text(summary, color = MiuixTheme.colorScheme.onSurfaceVariantSummary, style = MiuixTheme.textStyles.footnote1)
            }
        }
        end()
    }
}
