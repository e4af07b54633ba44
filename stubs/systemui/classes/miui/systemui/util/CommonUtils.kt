/*
 * Stand-in for CommonUtils of MIUI's SystemUI plugin (miui.systemui), as on a MIUI pad: the static
 * flags and the getters that HookEntry touches. The getters answer what was read once when the
 * class was set up, so a later write to IS_TABLET does not reach them.
 */
package miui.systemui.util

object CommonUtils {
    @JvmField var IS_TABLET = true
    @JvmField var USING_LARGE_SCREEN = true
    private val isTablet = IS_TABLET

    fun getIS_TABLET(): Boolean = isTablet

    fun getForceVertical(): Boolean = isTablet
}
