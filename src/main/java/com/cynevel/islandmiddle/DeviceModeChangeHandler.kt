/*
 * Binds preferences and three MutableState holders so onDeviceModeChange can serve as a (String)
 * -> Unit callback.
 */
package com.cynevel.islandmiddle

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

private class DeviceModeChangeHandler(
    private val prefs: SharedPreferences,
    private val deviceMode: MutableState<String>,
    private val statusText: MutableState<String>,
    private val debugLog: MutableState<String>
) : (String) -> Unit {
    /**
     * The holders are passed rather than their values, and the incoming mode string goes last.
     */
    override fun invoke(mode: String) {
        prefs.onDeviceModeChange(deviceMode, statusText, debugLog, mode)
    }
}
