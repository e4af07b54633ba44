/*
 * Private helpers for the screen's UI: a tab-selection setter, the button row for the current
 * dialog, and an icon per tab. Every button clears the shared dialog state, which hides the
 * dialog, and only the ConfirmKill row also calls doKill with the kill input, prefs and output
 * state.
 */
package com.cynevel.islandmiddle

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import top.yukonga.miuix.kmp.basic.TextButton
import top.yukonga.miuix.kmp.icon.MiuixIcons
import top.yukonga.miuix.kmp.icon.extended.Home
import top.yukonga.miuix.kmp.icon.extended.Info

/**
 * Writing intValue on the shared MutableIntState makes composables reading the selected tab
 * recompose.
 */
private fun selectIndex(index: Int, selectedTab: MutableIntState) { selectedTab.intValue = index }

@Composable
private fun DialogButtons(
    info: DialogInfo,
    prefs: SharedPreferences,
    scope: CoroutineScope,
    context: Context,
    dialog: MutableState<DialogInfo?>,
    killInput: MutableState<String>,
    killOutput: MutableState<String>,
) {
    // Arrangement.End pushes the buttons to the right edge, and the kill case puts an 8 dp gap
    // between its pair.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
        // Only ConfirmKill gets two buttons; every other DialogInfo subtype falls to else and gets
        // a single dismiss button.
        when (info) {
            is DialogInfo.ConfirmKill -> {
                TextButton("取消", onClick = { dialog.value = null })
                Spacer(Modifier.width(8.dp))
                // Close the dialog first, then run the force stop
                TextButton("强停", onClick = {
                    dialog.value = null
                    doKill(scope, killInput, prefs, context, killOutput)
                })
            }
            else -> TextButton("知道了", onClick = { dialog.value = null })
        }
    }
}

/**
 * This when has no else, so adding a Tab value stops compilation until it gets an icon here.
 */
private fun tabIcon(tab: Tab): ImageVector = when (tab) {
    Tab.Home -> MiuixIcons.Home
    Tab.About -> MiuixIcons.Info
}
