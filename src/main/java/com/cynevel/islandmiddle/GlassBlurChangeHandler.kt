/*
 * Binds glass settings and preferences so onGlassBlurChange fits a (Long) -> Unit callback, with
 * the received Long passed last.
 */
package com.cynevel.islandmiddle

import android.content.SharedPreferences

private class GlassBlurChangeHandler(
    private val glassSettings: UiGlassSettings,
    private val prefs: SharedPreferences
) : (Long) -> Unit {
    override fun invoke(value: Long) {
        onGlassBlurChange(glassSettings, prefs, value)
    }
}
