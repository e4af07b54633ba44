/*
 * Stand-in for miuix.os.Build (MIUI's device flags in SystemUI), as on a MIUI pad: the static
 * flags that HookEntry forces, not final so that a plain field write can change them on a JVM.
 */
package miuix.os

object Build {
    @JvmField var IS_TABLET = true
    @JvmField var IS_FOLD_INSIDE = false
    @JvmField var IS_FOLDABLE = false
}
