/*
 * Binds glass settings and preferences so onGlassTransparencyChange works as a (Long) -> Unit
 * callback, the Long going last.
 */
package com.cynevel.islandmiddle

import android.content.SharedPreferences

private class GlassTransparencyChangeHandler2(
    private val glassSettings: UiGlassSettings,
    private val prefs: SharedPreferences
) : (Long) -> Unit {
    override fun invoke(value: Long) {
        onGlassTransparencyChange(glassSettings, prefs, value)
    }
}
