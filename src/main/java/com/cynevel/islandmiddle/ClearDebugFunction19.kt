/*
 * Keeps preferences, a context and a debug-log state private and hands all three to clearDebug
 * each time it runs.
 */
package com.cynevel.islandmiddle

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

private class ClearDebugFunction19(private val prefs: SharedPreferences, private val context: Context, private val debugLogState: MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        clearDebug(prefs, context, debugLogState)
    }
}
