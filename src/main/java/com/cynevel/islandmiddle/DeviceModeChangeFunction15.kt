/*
 * Holds preferences and three mutable states privately; for each String it receives, it calls
 * onDeviceModeChange with them and that string last.
 */
package com.cynevel.islandmiddle

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

private class DeviceModeChangeFunction15(private val prefs: SharedPreferences, private val deviceModeState: MutableState<String>, private val statusTextState: MutableState<String>, private val debugLogState: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(value: String) {
        prefs.onDeviceModeChange(deviceModeState, statusTextState, debugLogState, value)
    }
}
