/*
 * Binds glass settings and preferences so onGlassTransparencyChange fits a (Long) -> Unit
 * callback, passing the received Long last.
 */
package com.cynevel.islandmiddle

import android.content.SharedPreferences

private class GlassTransparencyChangeHandler(
    private val glassSettings: UiGlassSettings,
    private val prefs: SharedPreferences
) : (Long) -> Unit {
    override fun invoke(value: Long) {
        onGlassTransparencyChange(glassSettings, prefs, value)
    }
}
