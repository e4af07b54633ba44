/*
 * Lays out the app's main body: the selected tab's page in one of three arrangements, plus a root
 * dialog driven by a nullable DialogInfo. The selected tab lives in a MutableIntState that rail
 * items write and the body reads. Page data sits in separate MutableState holders. The body reads
 * them during composition and passes plain values to PageBody, and the lambdas passed with them
 * send edits back to helper functions that take the same holders and SharedPreferences. The dialog
 * is shown whenever info is non-null, and dismissing it clears dialogState.
 */
package com.cynevel.islandmiddle

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import top.yukonga.miuix.kmp.basic.NavigationRail
import top.yukonga.miuix.kmp.basic.NavigationRailItem
import top.yukonga.miuix.kmp.basic.rememberNavigationRailState
import top.yukonga.miuix.kmp.blur.LayerBackdrop
import top.yukonga.miuix.kmp.glass.GlassNavigationRailState
import top.yukonga.miuix.kmp.overlay.OverlayDialog
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * Emits one rail item per Tab entry in Tab.entries order, and an item's position in that order is
 * the value stored in selectedTab, so reordering the enum changes which page a stored index opens.
 */
@Composable
private fun IslandMiddleAppRailItems(selectedTab: MutableIntState) {
    // The index is counted by hand: the third entry gets 2 and is drawn selected when
    // selectedTab.intValue is 2.
    var nextIndex = 0
    for (element in Tab.entries) {
        val tab = element
        val index = nextIndex
        val selected = selectedTab.intValue == index
        // Keyed on index, so an item's click lambda is rebuilt only when its position changes, not
        // on every recomposition.
        val onClick = remember(index) {
            { selectedTab.intValue = index }
        }
        NavigationRailItem(
            selected = selected,
            onClick = onClick,
            icon = tabIcon(tab),
            label = tab.title
        )
        // Incrementing after the item is emitted keeps indices running from 0 to Tab.entries.size
        // - 1 with no gaps.
        nextIndex = index + 1
    }
}

// Scaffold content: the selected page, optionally beside a navigation rail, and the root dialog.
@Composable
private fun IslandMiddleAppBody(
    backdrop: LayerBackdrop,
    info: DialogInfo?,
    useGlassRail: Boolean,
    railState: GlassNavigationRailState,
    modifier: Modifier,
    settings: UiGlassSettings,
    preferences: SharedPreferences,
    scope: CoroutineScope,
    context: Context,
    showRail: Boolean,
    selectedTab: MutableIntState,
    enabledState: MutableState<Boolean>,
    rootInfoState: MutableState<String>,
    textState: MutableState<String>,
    busyState: MutableState<Boolean>,
    statusState: MutableState<String>,
    dialogState: MutableState<DialogInfo?>,
    padding: PaddingValues
) {
    // The outer Box applies recordPage(backdrop) and the background across the full screen, while
    // the inner Box applies the scaffold padding, so only the page content is inset.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .recordPage(backdrop)
            .background(MiuixTheme.colorScheme.background)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // The layout is picked in priority order: glass rail first, then a standard rail, then
            // the page alone. useGlassRail wins even when showRail is also true, and this branch
            // draws no rail itself.
            if (useGlassRail) {
                // The glass rail floats over the page, so the page keeps clear of it.
                val selectedIndex = selectedTab.intValue
                val railModifier = Modifier
                    .fillMaxSize()
                    .railContentClearance(railState)
                // Reading the holders here, rather than inside PageBody, makes a change to any of
                // them recompose this body, and PageBody then receives the new plain value.
                val enabled = enabledState.value
                val text = textState.value
                val busy = busyState.value
                val rootInfo = rootInfoState.value
                val status = statusState.value
                // All three PageBody calls pass the same arguments except the second modifier, so
                // any change to PageBody's parameters must be repeated in every branch.
                PageBody(
                    selectedIndex, railModifier, modifier, settings,
                    { updateSetting(settings, preferences, statusState, it) },
                    { updateRootSetting(settings, preferences, it) },
                    { updateDeviceSetting(settings, preferences, it) },
                    enabled,
                    { updateFlag(preferences, enabledState, rootInfoState, statusState, it) },
                    text,
                    { updateText(preferences, textState, rootInfoState, statusState, it) },
                    busy, rootInfo,
                    { saveChanges(scope, busyState, rootInfoState, preferences, statusState, dialogState) },
                    status,
                    { resetSettings(context, preferences, scope, enabledState, textState, statusState) },
                    { openRootInfo(context, statusState) },
                    { clearData(preferences, context, statusState) }
                )
            } else if (showRail) {
                val rowModifier = Modifier.fillMaxSize()
                Row(
                    modifier = rowModifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // This rail gets its own freshly remembered state, separate from railState,
                    // which only the glass branch uses.
                    NavigationRail(rememberNavigationRailState()) {
                        IslandMiddleAppRailItems(selectedTab)
                    }
                    val selectedIndex = selectedTab.intValue
                    // weight(1f) gives the page whatever width the rail leaves in the Row.
                    val contentModifier = Modifier
                        .weight(1f)
                        .fillMaxSize()
                    val enabled = enabledState.value
                    val text = textState.value
                    val busy = busyState.value
                    val rootInfo = rootInfoState.value
                    val status = statusState.value
                    PageBody(
                        selectedIndex, contentModifier, modifier, settings,
                        { updateSetting(settings, preferences, statusState, it) },
                        { updateRootSetting(settings, preferences, it) },
                        { updateDeviceSetting(settings, preferences, it) },
                        enabled,
                        { updateFlag(preferences, enabledState, rootInfoState, statusState, it) },
                        text,
                        { updateText(preferences, textState, rootInfoState, statusState, it) },
                        busy, rootInfo,
                        { saveChanges(scope, busyState, rootInfoState, preferences, statusState, dialogState) },
                        status,
                        { resetSettings(context, preferences, scope, enabledState, textState, statusState) },
                        { openRootInfo(context, statusState) },
                        { clearData(preferences, context, statusState) }
                    )
                }
            } else {
                // With no rail at all, the page simply fills the padded area.
                val selectedIndex = selectedTab.intValue
                val pageModifier = Modifier.fillMaxSize()
                val enabled = enabledState.value
                val text = textState.value
                val busy = busyState.value
                val rootInfo = rootInfoState.value
                val status = statusState.value
                PageBody(
                    selectedIndex, pageModifier, modifier, settings,
                    { updateSetting(settings, preferences, statusState, it) },
                    { updateRootSetting(settings, preferences, it) },
                    { updateDeviceSetting(settings, preferences, it) },
                    enabled,
                    { updateFlag(preferences, enabledState, rootInfoState, statusState, it) },
                    text,
                    { updateText(preferences, textState, rootInfoState, statusState, it) },
                    busy, rootInfo,
                    { saveChanges(scope, busyState, rootInfoState, preferences, statusState, dialogState) },
                    status,
                    { resetSettings(context, preferences, scope, enabledState, textState, statusState) },
                    { openRootInfo(context, statusState) },
                    { clearData(preferences, context, statusState) }
                )
            }
        }
    }

    // Visibility comes only from info being non-null. The OverlayDialog stays composed while
    // hidden, with an empty title and message.
    val hasInfo = info != null
    // The title is chosen by DialogInfo subtype, and the null case yields empty text, which is
    // never seen because show is false.
    val title: String = when (info) {
        is DialogInfo.NoRoot -> "未检测到 Root"
        is DialogInfo.ConfirmKill -> "已检测到 Root"
        null -> ""
    }
    // For ConfirmKill, the message is a fixed prompt naming the su killall command for
    // com.android.systemui, followed by a blank line and the rootInfo text carried by the info.
    // NoRoot shows its own message.
    val message: String = when (info) {
        is DialogInfo.NoRoot -> info.message
        is DialogInfo.ConfirmKill ->
            "\u5c06\u6267\u884c su -c killall com.android.systemui\n\u786e\u8ba4\u5f3a\u505c\u5417\uff1f\n\n" +
                    info.rootInfo
        null -> ""
    }
    // Remembered once with no key, so the same lambda is reused across recompositions. It only
    // clears dialogState.
    val onDismiss = remember {
        { dialogState.value = null }
    }
    // The content receives the same info along with the dialog, root-info and status holders, so
    // it can read the dialog's case and update those states itself.
    OverlayDialog(
        show = hasInfo,
        title = title,
        summary = message,
        onDismissRequest = onDismiss,
        content = {
            RootDialogContent(info, preferences, scope, context, dialogState, rootInfoState, statusState)
        }
    )
}
