/*
 * Gathers a context, preferences, a coroutine scope and three mutable states so a no-argument
 * callback can invoke refreshDebug with them.
 */
package com.cynevel.islandmiddle

private class RefreshDebugFunction7(val context: android.content.Context, val prefs: android.content.SharedPreferences, val scope: kotlinx.coroutines.CoroutineScope, val enabledState: androidx.compose.runtime.MutableState<Boolean>, val deviceModeState: androidx.compose.runtime.MutableState<String>, val debugLogState: androidx.compose.runtime.MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        refreshDebug(context, prefs, scope, enabledState, deviceModeState, debugLogState)
    }
}
