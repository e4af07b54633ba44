/*
 * Stand-in for miuix.os.Build (MIUI's device flags in SystemUI), as on a MIUI pad: the static
 * flags that HookEntry forces, final as on the device, so only the Unsafe steps can change them.
 */
package miuix.os

object Build {
    @JvmField val IS_TABLET = true
    @JvmField val IS_FOLD_INSIDE = false
    @JvmField val IS_FOLDABLE = false
}
