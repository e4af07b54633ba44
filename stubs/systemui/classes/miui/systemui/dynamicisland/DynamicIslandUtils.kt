/*
 * Stand-in for DynamicIslandUtils of MIUI's SystemUI plugin: the one-parameter
 * isDynamicIslandPadNoPropOnce that HookEntry hooks, true on a pad-sized screen (600dp and wider).
 */
package miui.systemui.dynamicisland

import android.content.Context

object DynamicIslandUtils {
    fun isDynamicIslandPadNoPropOnce(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= 600
}
