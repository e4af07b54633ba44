/*
 * A no-argument callback that calls clearDebug with its stored preferences, context and debug-log
 * state.
 */
package com.cynevel.islandmiddle

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

private class ClearDebugFunction9(val prefs: SharedPreferences, val context: Context, val debugLogState: MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        clearDebug(prefs, context, debugLogState)
    }
}
