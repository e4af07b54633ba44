/*
 * Stand-in for miuix's OverlayDialog (top.yukonga.miuix.kmp.overlay), which is not served: while
 * show is true, a Compose dialog window with the title, the summary and the content below them.
 * Back or a tap outside calls onDismissRequest.
 */
package top.yukonga.miuix.kmp.overlay

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.MiuixTheme

@Composable
fun OverlayDialog(
    show: Boolean,
    title: String,
    summary: String,
    onDismissRequest: () -> Unit,
    content: @Composable () -> Unit,
) {
    if (!show) return
    Dialog(onDismissRequest = onDismissRequest) {
        Column(
            Modifier
                .fillMaxWidth()
                .background(MiuixTheme.colorScheme.surface, RoundedCornerShape(24.dp))
                .padding(24.dp),
        ) {
            Text(title, style = MiuixTheme.textStyles.title3)
            Text(summary, Modifier.padding(top = 12.dp, bottom = 20.dp), color = MiuixTheme.colorScheme.onSurfaceVariantSummary)
            content()
        }
    }
}
