/*
 * Stand-in for the Xposed API's XposedHelpers (not served by any registry): class and method
 * look-up by reflection, hooking through XposedBridge, and the reflective field read and method
 * call that HookEntry uses. A null class loader means the loader of these Xposed classes.
 */
package de.robv.android.xposed

import java.lang.reflect.Method

object XposedHelpers {
    @JvmStatic
    fun findClass(className: String, classLoader: ClassLoader?): Class<*> =
        Class.forName(className, false, classLoader ?: XposedHelpers::class.java.classLoader)

    /** The last of [parameterTypesAndCallback] is the callback; the others are the parameter types. */
    @JvmStatic
    fun findAndHookMethod(clazz: Class<*>, methodName: String, vararg parameterTypesAndCallback: Any?): XC_MethodHook.Unhook {
        val types = parameterTypesAndCallback.dropLast(1).map { it as Class<*> }.toTypedArray()
        val method = clazz.getDeclaredMethod(methodName, *types)
        return XposedBridge.hookMethod(method, parameterTypesAndCallback.last() as XC_MethodHook)
    }

    @JvmStatic
    fun findAndHookMethod(className: String, classLoader: ClassLoader?, methodName: String, vararg parameterTypesAndCallback: Any?): XC_MethodHook.Unhook =
        findAndHookMethod(findClass(className, classLoader), methodName, *parameterTypesAndCallback)

    @JvmStatic
    fun getStaticObjectField(clazz: Class<*>, fieldName: String): Any? =
        clazz.getDeclaredField(fieldName).apply { isAccessible = true }.get(null)

    /** Calls the first method of [obj]'s class named [methodName] whose parameters accept [args]. */
    @JvmStatic
    fun callMethod(obj: Any?, methodName: String, vararg args: Any?): Any? {
        val method = generateSequence<Class<*>>(obj!!.javaClass) { it.superclass }
            .flatMap { it.declaredMethods.asSequence() }
            .first { it.name == methodName && accepts(it, args) }
        method.isAccessible = true
        return method.invoke(obj, *args)
    }

    private fun accepts(method: Method, args: Array<out Any?>): Boolean =
        method.parameterTypes.size == args.size && method.parameterTypes.indices.all { i ->
            val type = method.parameterTypes[i]
            if (args[i] == null) !type.isPrimitive else type.kotlin.javaObjectType.isInstance(args[i])
        }
}
