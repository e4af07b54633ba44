/*
 * Stand-in for the Xposed API's IXposedHookLoadPackage (not served by any registry): the interface
 * a module's entry class implements; the host calls handleLoadPackage once per loaded package.
 */
package de.robv.android.xposed

import de.robv.android.xposed.callbacks.XC_LoadPackage

interface IXposedHookLoadPackage {
    fun handleLoadPackage(lpparam: XC_LoadPackage.LoadPackageParam)
}
