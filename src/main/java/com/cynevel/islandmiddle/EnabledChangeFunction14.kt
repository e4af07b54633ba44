/*
 * Bundles preferences and three mutable states into a Boolean callback, so callers pass only the
 * new value on to onEnabledChange.
 */
package com.cynevel.islandmiddle

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

private class EnabledChangeFunction14(private val prefs: SharedPreferences, private val enabledState: MutableState<Boolean>, private val statusTextState: MutableState<String>, private val debugLogState: MutableState<String>) : Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        // The fields are private, so only this forwarding call reads them.
        prefs.onEnabledChange(enabledState, statusTextState, debugLogState, value)
    }
}
