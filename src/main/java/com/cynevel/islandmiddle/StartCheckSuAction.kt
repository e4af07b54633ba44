/*
 * Packs the six values startCheckSu needs into a no-argument function object that can be stored
 * and invoked later.
 */
package com.cynevel.islandmiddle

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class StartCheckSuAction(
    private val scope: CoroutineScope,
    private val checking: MutableState<Boolean>,
    private val statusText: MutableState<String>,
    private val prefs: SharedPreferences,
    private val debugLog: MutableState<String>,
    private val dialog: MutableState<DialogInfo?>
) : () -> Unit {
    /**
     * The MutableState holders themselves are passed, so the callee sees their current values at
     * call time.
     */
    override fun invoke() {
        startCheckSu(scope, checking, statusText, prefs, debugLog, dialog)
    }
}
