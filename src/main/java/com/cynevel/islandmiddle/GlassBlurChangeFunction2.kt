/*
 * Wraps glass settings and preferences as a Long callback that calls onGlassBlurChange with each
 * value.
 */
package com.cynevel.islandmiddle

import android.content.SharedPreferences

private class GlassBlurChangeFunction2(val glassSettings: UiGlassSettings, val prefs: SharedPreferences) : Function1<Long, Unit> {
    override fun invoke(value: Long) {
        onGlassBlurChange(glassSettings, prefs, value)
    }
}
