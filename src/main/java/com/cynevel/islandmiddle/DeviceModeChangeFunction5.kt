/*
 * Turns preferences and three mutable states into a String callback, and each call forwards them
 * with the chosen mode to onDeviceModeChange.
 */
package com.cynevel.islandmiddle

private class DeviceModeChangeFunction5(val prefs: android.content.SharedPreferences, val deviceModeState: androidx.compose.runtime.MutableState<String>, val statusTextState: androidx.compose.runtime.MutableState<String>, val debugLogState: androidx.compose.runtime.MutableState<String>) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        prefs.onDeviceModeChange(deviceModeState, statusTextState, debugLogState, p1)
    }
}
