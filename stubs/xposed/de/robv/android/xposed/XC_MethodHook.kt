/*
 * Stand-in for the Xposed API's XC_MethodHook (not served by any registry): the callbacks run
 * before and after a hooked method, and the MethodHookParam they share. Setting result or
 * throwable in beforeHookedMethod skips the original method; in afterHookedMethod it replaces
 * what the call returns or throws.
 */
package de.robv.android.xposed

import java.lang.reflect.Member

abstract class XC_MethodHook {
    open fun beforeHookedMethod(param: MethodHookParam) {}

    open fun afterHookedMethod(param: MethodHookParam) {}

    class MethodHookParam(val method: Member, val thisObject: Any?, val args: Array<Any?>) {
        internal var returnEarly = false
        var result: Any? = null
            set(value) { field = value; throwable = null; returnEarly = true }
        var throwable: Throwable? = null
            set(value) { field = value; returnEarly = true }
    }

    /** One installed hook, as returned by XposedBridge.hookMethod and hookAllMethods. */
    inner class Unhook(val hookedMethod: Member)
}
