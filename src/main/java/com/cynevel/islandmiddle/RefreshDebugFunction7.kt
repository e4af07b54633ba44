/*
 * Gathers a context, preferences, a coroutine scope and three mutable states so a no-argument
 * callback can invoke refreshDebug with them.
 */
package com.cynevel.islandmiddle

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class RefreshDebugFunction7(val context: Context, val prefs: SharedPreferences, val scope: CoroutineScope, val enabledState: MutableState<Boolean>, val deviceModeState: MutableState<String>, val debugLogState: MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        refreshDebug(context, prefs, scope, enabledState, deviceModeState, debugLogState)
    }
}
