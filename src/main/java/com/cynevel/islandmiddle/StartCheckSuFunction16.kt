/*
 * Stores a coroutine scope, preferences and four mutable states, one a nullable dialog holder, for
 * a no-argument callback that runs startCheckSu.
 */
package com.cynevel.islandmiddle

private class StartCheckSuFunction16(val scope: kotlinx.coroutines.CoroutineScope, val checkingState: androidx.compose.runtime.MutableState<Boolean>, val statusTextState: androidx.compose.runtime.MutableState<String>, val prefs: android.content.SharedPreferences, val debugLogState: androidx.compose.runtime.MutableState<String>, val dialogState: androidx.compose.runtime.MutableState<com.cynevel.islandmiddle.DialogInfo?>) : Function0<Unit> {
    override fun invoke() {
        // Every call passes the same captured objects in constructor order.
        startCheckSu(scope, checkingState, statusTextState, prefs, debugLogState, dialogState)
    }
}
