/*
 * Binds glass settings, preferences and the debug log so onGlassEnabledChange can serve as a
 * (Boolean) -> Unit callback.
 */
package com.cynevel.islandmiddle

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

private class GlassEnabledChangeHandler2(
    private val glassSettings: UiGlassSettings,
    private val prefs: SharedPreferences,
    private val debugLog: MutableState<String>
) : (Boolean) -> Unit {
    /**
     * The received value goes in as the last argument.
     */
    override fun invoke(value: Boolean) {
        prefs.onGlassEnabledChange(glassSettings, debugLog, value)
    }
}
