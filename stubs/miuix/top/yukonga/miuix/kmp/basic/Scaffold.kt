/*
 * Stand-in for miuix's Scaffold (top.yukonga.miuix.kmp.basic), which is not served. The content
 * fills the whole area behind the bars and gets as padding the bars' heights, or the window insets
 * where those are larger; the top bar sits at the top, the bottom bar at the bottom, and the popup
 * host over everything.
 */
package top.yukonga.miuix.kmp.basic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import kotlin.math.max
import top.yukonga.miuix.kmp.theme.MiuixTheme

@Composable
fun Scaffold(
    topBar: @Composable () -> Unit = {},
    bottomBar: @Composable () -> Unit = {},
    popupHost: @Composable () -> Unit = {},
    contentWindowInsets: WindowInsets = WindowInsets.systemBars,
    content: @Composable (PaddingValues) -> Unit,
) {
    SubcomposeLayout(Modifier.fillMaxSize().background(MiuixTheme.colorScheme.background)) { constraints ->
        val loose = constraints.copy(minWidth = 0, minHeight = 0)
        val top = subcompose("topBar", topBar).map { it.measure(loose) }
        val bottom = subcompose("bottomBar", bottomBar).map { it.measure(loose) }
        val padding = PaddingValues.Absolute(
            left = contentWindowInsets.getLeft(this, layoutDirection).toDp(),
            top = max(top.maxOfOrNull { it.height } ?: 0, contentWindowInsets.getTop(this)).toDp(),
            right = contentWindowInsets.getRight(this, layoutDirection).toDp(),
            bottom = max(bottom.maxOfOrNull { it.height } ?: 0, contentWindowInsets.getBottom(this)).toDp(),
        )
        val body = subcompose("content") { content(padding) }.map { it.measure(constraints) }
        val popups = subcompose("popupHost", popupHost).map { it.measure(loose) }
        layout(constraints.maxWidth, constraints.maxHeight) {
            body.forEach { it.place(0, 0) }
            top.forEach { it.place(0, 0) }
            bottom.forEach { it.place(0, constraints.maxHeight - it.height) }
            popups.forEach { it.place(0, 0) }
        }
    }
}
