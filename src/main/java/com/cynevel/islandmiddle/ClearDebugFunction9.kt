/*
 * A no-argument callback that calls clearDebug with its stored preferences, context and debug-log
 * state.
 */
package com.cynevel.islandmiddle

private class ClearDebugFunction9(val prefs: android.content.SharedPreferences, val context: android.content.Context, val debugLogState: androidx.compose.runtime.MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        clearDebug(prefs, context, debugLogState)
    }
}
