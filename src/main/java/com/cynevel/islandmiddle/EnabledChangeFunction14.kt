/*
 * Bundles preferences and three mutable states into a Boolean callback, so callers pass only the
 * new value on to onEnabledChange.
 */
package com.cynevel.islandmiddle

private class EnabledChangeFunction14(private val prefs: android.content.SharedPreferences, private val enabledState: androidx.compose.runtime.MutableState<Boolean>, private val statusTextState: androidx.compose.runtime.MutableState<String>, private val debugLogState: androidx.compose.runtime.MutableState<String>) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        // The fields are private, so only this forwarding call reads them.
        prefs.onEnabledChange(enabledState, statusTextState, debugLogState, p1)
    }
}
