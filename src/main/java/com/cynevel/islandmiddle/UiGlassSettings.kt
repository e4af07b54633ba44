/*
 * The glass appearance settings as Compose state: IslandMiddleApp seeds them from "config", the
 * glass handlers change their fields in place, and the bars, rail and sliders read them.
 */
package com.cynevel.islandmiddle

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class UiGlassSettings(enabled: Boolean, transparency: Long, blurRadiusDp: Long) {
    var enabled by mutableStateOf(enabled)
    var transparency by mutableStateOf(transparency)
    var blurRadius by mutableStateOf(blurRadiusDp)
}
