/*
 * Captures a coroutine scope, preferences and four mutable states so a no-argument callback can
 * call startCheckSu with them.
 */
package com.cynevel.islandmiddle

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class StartCheckSuFunction6(val scope: CoroutineScope, val checkingState: MutableState<Boolean>, val statusTextState: MutableState<String>, val prefs: SharedPreferences, val debugLogState: MutableState<String>, val dialogState: MutableState<DialogInfo?>) : Function0<Unit> {
    override fun invoke() {
        // Nothing is computed here, and each invocation reuses the same captured state objects.
        startCheckSu(scope, checkingState, statusTextState, prefs, debugLogState, dialogState)
    }
}
