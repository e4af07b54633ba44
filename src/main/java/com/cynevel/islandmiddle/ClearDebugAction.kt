/*
 * Stores preferences, a context and the debug log holder so clearDebug can be triggered through a
 * no-argument function object.
 */
package com.cynevel.islandmiddle

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

private class ClearDebugAction(
    private val prefs: SharedPreferences,
    private val context: Context,
    private val debugLog: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        clearDebug(prefs, context, debugLog)
    }
}
