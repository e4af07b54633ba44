/*
 * Wraps glass settings and preferences as a Long callback that forwards each value to
 * onGlassTransparencyChange.
 */
package com.cynevel.islandmiddle

private class GlassTransparencyChangeFunction3(val glassSettings: com.cynevel.islandmiddle.UiGlassSettings, val prefs: android.content.SharedPreferences) : Function1<Long, Unit> {
    override fun invoke(p1: Long) {
        onGlassTransparencyChange(glassSettings, prefs, p1)
    }
}
