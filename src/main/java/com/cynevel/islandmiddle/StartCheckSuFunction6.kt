/*
 * Captures a coroutine scope, preferences and four mutable states so a no-argument callback can
 * call startCheckSu with them.
 */
package com.cynevel.islandmiddle

private class StartCheckSuFunction6(val scope: kotlinx.coroutines.CoroutineScope, val checkingState: androidx.compose.runtime.MutableState<Boolean>, val statusTextState: androidx.compose.runtime.MutableState<String>, val prefs: android.content.SharedPreferences, val debugLogState: androidx.compose.runtime.MutableState<String>, val dialogState: androidx.compose.runtime.MutableState<com.cynevel.islandmiddle.DialogInfo?>) : Function0<Unit> {
    override fun invoke() {
        // Nothing is computed here, and each invocation reuses the same captured state objects.
        startCheckSu(scope, checkingState, statusTextState, prefs, debugLogState, dialogState)
    }
}
