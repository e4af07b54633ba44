/*
 * Stand-in for miuix's navigation bar and rail (top.yukonga.miuix.kmp.basic), which is not
 * served. Each item is selectable with the Tab role and calls onClick when chosen; the selected
 * one is drawn in the primary colour. The rail lays its items out at full width and shows them
 * whole while its state is expanded, clipped to the icons otherwise.
 */
package top.yukonga.miuix.kmp.basic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.theme.MiuixTheme

@Composable
fun NavigationBar(content: @Composable RowScope.() -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MiuixTheme.colorScheme.surface)
            .navigationBarsPadding()
            .height(64.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

@Composable
fun RowScope.NavigationBarItem(selected: Boolean, onClick: () -> Unit, icon: ImageVector, label: String) {
    CompositionLocalProvider(LocalContentColor provides itemColor(selected)) {
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .selectable(selected = selected, role = Role.Tab, onClick = onClick),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(icon, contentDescription = null)
            Text(label, style = MiuixTheme.textStyles.footnote1)
        }
    }
}

class NavigationRailState {
    var expanded by mutableStateOf(true)
}

@Composable
fun rememberNavigationRailState(): NavigationRailState = remember { NavigationRailState() }

@Composable
fun NavigationRail(state: NavigationRailState, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .width(if (state.expanded) 200.dp else 72.dp)
            .clipToBounds()
            .background(MiuixTheme.colorScheme.surface)
            .systemBarsPadding()
            .padding(vertical = 12.dp)
            .wrapContentWidth(Alignment.Start, unbounded = true)
            .width(200.dp),
        content = content,
    )
}

@Composable
fun NavigationRailItem(selected: Boolean, onClick: () -> Unit, icon: ImageVector, label: String) {
    CompositionLocalProvider(LocalContentColor provides itemColor(selected)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .selectable(selected = selected, role = Role.Tab, onClick = onClick)
                .padding(horizontal = 24.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(icon, contentDescription = null)
            Spacer(Modifier.width(16.dp))
            Text(label)
        }
    }
}

@Composable
private fun itemColor(selected: Boolean) =
    if (selected) MiuixTheme.colorScheme.primary else MiuixTheme.colorScheme.onSurfaceVariantSummary
