/*
 * Captures a context, preferences, a coroutine scope and three MutableState holders so
 * refreshDebug can run from a no-argument function object.
 */
package com.cynevel.islandmiddle

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class RefreshDebugAction(
    private val context: Context,
    private val prefs: SharedPreferences,
    private val scope: CoroutineScope,
    private val enabled: MutableState<Boolean>,
    private val deviceMode: MutableState<String>,
    private val debugLog: MutableState<String>
) : () -> Unit {
    /**
     * Arguments go through in constructor order, and the holders are passed rather than their
     * values at construction.
     */
    override fun invoke() {
        refreshDebug(context, prefs, scope, enabled, deviceMode, debugLog)
    }
}
