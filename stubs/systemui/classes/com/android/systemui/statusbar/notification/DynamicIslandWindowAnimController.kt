/*
 * Stand-in for DynamicIslandWindowAnimController of MIUI's SystemUI: freeformAnimDoing scales the
 * freeform window's surface, and SurfaceControl.Transaction.setScale throws
 * IllegalArgumentException ("Negative value passed in for scaleX") for a negative or NaN scale.
 */
package com.android.systemui.statusbar.notification

import android.view.SurfaceControl

class DynamicIslandWindowAnimController(private val leash: SurfaceControl) {
    fun freeformAnimDoing(scale: Float): Boolean {
        SurfaceControl.Transaction().setScale(leash, scale, scale).apply()
        return true
    }
}
