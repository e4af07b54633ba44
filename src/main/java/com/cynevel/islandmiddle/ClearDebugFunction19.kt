/*
 * Keeps preferences, a context and a debug-log state private and hands all three to clearDebug
 * each time it runs.
 */
package com.cynevel.islandmiddle

private class ClearDebugFunction19(private val prefs: android.content.SharedPreferences, private val context: android.content.Context, private val debugLogState: androidx.compose.runtime.MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        clearDebug(prefs, context, debugLogState)
    }
}
