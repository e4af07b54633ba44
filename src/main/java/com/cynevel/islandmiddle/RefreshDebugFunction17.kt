/*
 * Keeps a context, preferences, a coroutine scope and three mutable states private and, when
 * invoked without arguments, hands them all to refreshDebug.
 */
package com.cynevel.islandmiddle

private class RefreshDebugFunction17(private val context: android.content.Context, private val prefs: android.content.SharedPreferences, private val scope: kotlinx.coroutines.CoroutineScope, private val enabledState: androidx.compose.runtime.MutableState<Boolean>, private val deviceModeState: androidx.compose.runtime.MutableState<String>, private val debugLogState: androidx.compose.runtime.MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        // The arguments follow constructor order.
        refreshDebug(context, prefs, scope, enabledState, deviceModeState, debugLogState)
    }
}
