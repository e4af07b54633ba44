/*
 * Stores a coroutine scope, preferences and four mutable states, one a nullable dialog holder, for
 * a no-argument callback that runs startCheckSu.
 */
package com.cynevel.islandmiddle

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class StartCheckSuFunction16(val scope: CoroutineScope, val checkingState: MutableState<Boolean>, val statusTextState: MutableState<String>, val prefs: SharedPreferences, val debugLogState: MutableState<String>, val dialogState: MutableState<DialogInfo?>) : Function0<Unit> {
    override fun invoke() {
        // Every call passes the same captured objects in constructor order.
        startCheckSu(scope, checkingState, statusTextState, prefs, debugLogState, dialogState)
    }
}
