/*
 * Wraps glass settings and preferences as a Long callback that calls onGlassBlurChange with each
 * value.
 */
package com.cynevel.islandmiddle

private class GlassBlurChangeFunction2(val glassSettings: com.cynevel.islandmiddle.UiGlassSettings, val prefs: android.content.SharedPreferences) : Function1<Long, Unit> {
    override fun invoke(p1: Long) {
        onGlassBlurChange(glassSettings, prefs, p1)
    }
}
