/*
 * Stand-in for the Xposed API's XC_LoadPackage (not served by any registry): only its
 * LoadPackageParam, the package being loaded and the class loader of its code.
 */
package de.robv.android.xposed.callbacks

abstract class XC_LoadPackage {
    class LoadPackageParam(@JvmField val packageName: String, @JvmField val classLoader: ClassLoader)
}
