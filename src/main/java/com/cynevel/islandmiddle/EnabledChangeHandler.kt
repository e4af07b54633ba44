/*
 * Binds preferences and three MutableState holders so onEnabledChange can serve as a (Boolean) ->
 * Unit callback.
 */
package com.cynevel.islandmiddle

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

private class EnabledChangeHandler(
    private val prefs: SharedPreferences,
    private val enabled: MutableState<Boolean>,
    private val statusText: MutableState<String>,
    private val debugLog: MutableState<String>
) : (Boolean) -> Unit {
    /**
     * The holders are passed rather than their values, so the callee works with live state, and
     * the flag goes last.
     */
    override fun invoke(value: Boolean) {
        prefs.onEnabledChange(enabled, statusText, debugLog, value)
    }
}
