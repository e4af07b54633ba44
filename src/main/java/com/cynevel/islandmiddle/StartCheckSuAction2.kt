/*
 * Captures a coroutine scope, preferences and three MutableState holders so startCheckSu can run
 * from a no-argument function object.
 */
package com.cynevel.islandmiddle

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class StartCheckSuAction2(
    private val scope: CoroutineScope,
    private val checking: MutableState<Boolean>,
    private val statusText: MutableState<String>,
    private val prefs: SharedPreferences,
    private val debugLog: MutableState<String>,
    private val dialog: MutableState<DialogInfo?>
) : () -> Unit {
    /**
     * Each call forwards the stored references unchanged, in constructor order, so the callee
     * reads the states' current values.
     */
    override fun invoke() {
        startCheckSu(scope, checking, statusText, prefs, debugLog, dialog)
    }
}
