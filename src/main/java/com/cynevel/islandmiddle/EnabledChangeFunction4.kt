/*
 * Binds preferences and three mutable states into a Boolean callback, so each call passes them and
 * the new value on to onEnabledChange.
 */
package com.cynevel.islandmiddle

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

private class EnabledChangeFunction4(val prefs: SharedPreferences, val enabledState: MutableState<Boolean>, val statusTextState: MutableState<String>, val debugLogState: MutableState<String>) : Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        prefs.onEnabledChange(enabledState, statusTextState, debugLogState, value)
    }
}
