/*
 * Stand-in for MiuiConfigs of MIUI's SystemUI, as on a MIUI pad: the static flags that HookEntry
 * forces, not final so that a plain field write can change them on a JVM.
 */
package com.miui.utils.configs

object MiuiConfigs {
    @JvmField var IS_PAD = true
    @JvmField var IS_FOLD = false
}
