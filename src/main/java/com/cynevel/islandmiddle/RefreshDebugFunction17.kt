/*
 * Keeps a context, preferences, a coroutine scope and three mutable states private and, when
 * invoked without arguments, hands them all to refreshDebug.
 */
package com.cynevel.islandmiddle

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class RefreshDebugFunction17(private val context: Context, private val prefs: SharedPreferences, private val scope: CoroutineScope, private val enabledState: MutableState<Boolean>, private val deviceModeState: MutableState<String>, private val debugLogState: MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        // The arguments follow constructor order.
        refreshDebug(context, prefs, scope, enabledState, deviceModeState, debugLogState)
    }
}
