/*
 * Binds glass settings, preferences and the debug log so onGlassEnabledChange fits a (Boolean) ->
 * Unit callback.
 */
package com.cynevel.islandmiddle

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

private class GlassEnabledChangeHandler(
    private val glassSettings: UiGlassSettings,
    private val prefs: SharedPreferences,
    private val debugLog: MutableState<String>
) : (Boolean) -> Unit {
    /**
     * The incoming value is appended as the final argument.
     */
    override fun invoke(value: Boolean) {
        prefs.onGlassEnabledChange(glassSettings, debugLog, value)
    }
}
