/*
 * Turns preferences and three mutable states into a String callback, and each call forwards them
 * with the chosen mode to onDeviceModeChange.
 */
package com.cynevel.islandmiddle

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

private class DeviceModeChangeFunction5(val prefs: SharedPreferences, val deviceModeState: MutableState<String>, val statusTextState: MutableState<String>, val debugLogState: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(value: String) {
        prefs.onDeviceModeChange(deviceModeState, statusTextState, debugLogState, value)
    }
}
