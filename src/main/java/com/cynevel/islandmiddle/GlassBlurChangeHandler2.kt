/*
 * Binds glass settings and preferences so onGlassBlurChange works as a (Long) -> Unit callback,
 * the received Long going last.
 */
package com.cynevel.islandmiddle

import android.content.SharedPreferences

private class GlassBlurChangeHandler2(
    private val glassSettings: UiGlassSettings,
    private val prefs: SharedPreferences
) : (Long) -> Unit {
    override fun invoke(value: Long) {
        onGlassBlurChange(glassSettings, prefs, value)
    }
}
