/*
 * Binds preferences and three mutable states into a Boolean callback, so each call passes them and
 * the new value on to onEnabledChange.
 */
package com.cynevel.islandmiddle

private class EnabledChangeFunction4(val prefs: android.content.SharedPreferences, val enabledState: androidx.compose.runtime.MutableState<Boolean>, val statusTextState: androidx.compose.runtime.MutableState<String>, val debugLogState: androidx.compose.runtime.MutableState<String>) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        prefs.onEnabledChange(enabledState, statusTextState, debugLogState, p1)
    }
}
