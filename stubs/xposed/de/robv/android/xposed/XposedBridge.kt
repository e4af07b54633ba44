/*
 * Stand-in for the Xposed API's XposedBridge (not served by any registry). Hooks are recorded per
 * member. A JVM cannot redirect a real call, so the host calls a hooked member through
 * invokeHooked, which runs it as the bridge does: before-callbacks, the original unless a result
 * or throwable was set, then after-callbacks. log prints to standard output.
 */
package de.robv.android.xposed

import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Member
import java.lang.reflect.Method

object XposedBridge {
    private val hooks = mutableMapOf<Member, MutableList<XC_MethodHook>>()

    @JvmStatic
    fun log(text: String) = println("[Xposed] $text")

    @JvmStatic
    fun hookMethod(hookMethod: Member, callback: XC_MethodHook): XC_MethodHook.Unhook {
        hooks.getOrPut(hookMethod) { mutableListOf() }.add(callback)
        return callback.Unhook(hookMethod)
    }

    @JvmStatic
    fun hookAllMethods(hookClass: Class<*>, methodName: String, callback: XC_MethodHook): Set<XC_MethodHook.Unhook> =
        hookClass.declaredMethods.filter { it.name == methodName }.map { hookMethod(it, callback) }.toSet()

    /** For the host: calls [member] on [thisObject] (null for static) with [args] through its hooks. */
    @JvmStatic
    fun invokeHooked(member: Member, thisObject: Any?, args: Array<Any?>): Any? {
        val param = XC_MethodHook.MethodHookParam(member, thisObject, args)
        val callbacks = hooks[member].orEmpty().toList()
        callbacks.forEach { it.beforeHookedMethod(param) }
        if (!param.returnEarly) {
            try {
                (member as java.lang.reflect.AccessibleObject).trySetAccessible()
                param.result = when (member) {
                    is Method -> member.invoke(thisObject, *args)
                    is Constructor<*> -> member.newInstance(*args)
                    else -> throw IllegalArgumentException("not a method or constructor: $member")
                }
            } catch (e: InvocationTargetException) {
                param.throwable = e.targetException
            }
        }
        callbacks.forEach { it.afterHookedMethod(param) }
        param.throwable?.let { throw it }
        return param.result
    }
}
