/*
 * Stand-in for miui.os.Build (MIUI's framework device flags), as on a MIUI pad: the static flags
 * that HookEntry forces, not final so that a plain field write can change them on a JVM.
 */
package miui.os

object Build {
    @JvmField var IS_TABLET = true
    @JvmField var IS_FOLD = false
    @JvmField var IS_FOLD_INSIDE = false
    @JvmField var IS_FOLDABLE = false
}
