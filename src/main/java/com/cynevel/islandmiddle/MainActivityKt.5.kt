/*
 * Renders the app's page area: a width-capped, scrollable column that crossfades between the home
 * page and the about page, with a helper that puts an optional small title above a full-width
 * card. PageBody holds no state of its own. It passes the glass settings, enable switch, device
 * mode, check status, debug log and their callbacks straight through to HomePage, so the caller
 * owns all of that state.
 */
package com.cynevel.islandmiddle

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.SmallTitle

@Composable
private fun PageBody(
    page: Int,
    modifier: Modifier,
    scrollModifier: Modifier,
    glassSettings: UiGlassSettings,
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
    onClearDebug: () -> Unit
) {
    // TopCenter keeps the column horizontally centred once the screen is wider than the 680dp cap.
    Box(modifier = modifier, contentAlignment = Alignment.TopCenter) {
        // The scroll state is remembered outside AnimatedContent, so both pages share one scroll
        // offset. After switching pages, the new page starts at the old offset, clamped to its own
        // content height. scrollModifier is applied before verticalScroll, so it wraps the scroll
        // container rather than the content.
        Column(
            modifier = Modifier
                .widthIn(max = 680.dp)
                .fillMaxSize()
                .then(scrollModifier)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // fadeIn togetherWith fadeOut runs both fades at once, so the outgoing and incoming
            // pages are briefly composed together.
            AnimatedContent(
                targetState = page,
                transitionSpec = {
                    fadeIn() togetherWith fadeOut()
                },
                label = "page"
            ) { targetPage ->
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Page 0 is the home page; any other page shows the about page.
                    when (targetPage) {
                        0 -> HomePage(
                            glassSettings = glassSettings,
                            onGlassEnabledChange = onGlassEnabledChange,
                            onGlassBlurChange = onGlassBlurChange,
                            onGlassTransparencyChange = onGlassTransparencyChange,
                            enabled = enabled,
                            onEnabledChange = onEnabledChange,
                            deviceMode = deviceMode,
                            onDeviceModeChange = onDeviceModeChange,
                            checking = checking,
                            statusText = statusText,
                            onStartCheck = onStartCheck,
                            debugLog = debugLog,
                            onRefreshDebug = onRefreshDebug,
                            onCopyDebug = onCopyDebug,
                            onClearDebug = onClearDebug
                        )
                        else -> AboutPage()
                    }
                }
            }
            // This spacer sits inside the scrolling column, so it adds 24dp of space below
            // whichever page is shown.
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

/**
 * With a null title, only the card is drawn and no header space is reserved.
 */
@Composable
private fun SectionCard(
    title: String? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    title?.let { SmallTitle(text = it) }
    Card(modifier = Modifier.fillMaxWidth(), content = content)
}
