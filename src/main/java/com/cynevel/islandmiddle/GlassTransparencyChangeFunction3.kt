/*
 * Wraps glass settings and preferences as a Long callback that forwards each value to
 * onGlassTransparencyChange.
 */
package com.cynevel.islandmiddle

import android.content.SharedPreferences

private class GlassTransparencyChangeFunction3(val glassSettings: UiGlassSettings, val prefs: SharedPreferences) : Function1<Long, Unit> {
    override fun invoke(value: Long) {
        onGlassTransparencyChange(glassSettings, prefs, value)
    }
}
