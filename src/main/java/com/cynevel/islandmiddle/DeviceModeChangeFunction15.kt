/*
 * Holds preferences and three mutable states privately; for each String it receives, it calls
 * onDeviceModeChange with them and that string last.
 */
package com.cynevel.islandmiddle

private class DeviceModeChangeFunction15(private val prefs: android.content.SharedPreferences, private val deviceModeState: androidx.compose.runtime.MutableState<String>, private val statusTextState: androidx.compose.runtime.MutableState<String>, private val debugLogState: androidx.compose.runtime.MutableState<String>) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        prefs.onDeviceModeChange(deviceModeState, statusTextState, debugLogState, p1)
    }
}
