/*
 * Hooks SystemUI so that it stops treating the device as a tablet for the dynamic island and, in
 * fold mode, reports foldable display properties and flags instead. handleLoadPackage reads the
 * user's config, stores the fold choice in the shared foldMode flag, then installs the property,
 * setScale and class-load hooks. Static flags are written by patchClass, which runs after
 * Application.attach for several class loaders and again whenever a listed class is loaded. The
 * HOOKED set is shared across these paths, so a method hook is installed once per class name even
 * when patchClass runs many times.
 */
package com.cynevel.islandmiddle

import android.content.Context
import de.robv.android.xposed.IXposedHookLoadPackage
import de.robv.android.xposed.XC_MethodHook
import de.robv.android.xposed.XSharedPreferences
import de.robv.android.xposed.XposedBridge
import de.robv.android.xposed.XposedHelpers
import de.robv.android.xposed.callbacks.XC_LoadPackage
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.Collections
import kotlin.math.abs

/**
 * 让 SystemUI 不再按平板处理灵动岛（fold 模式下另伪造折叠屏属性与字段）：
 *  1. SystemProperties.get("ro.build.characteristics") 改读不存在的属性
 *  2. CommonUtils / Build / MiuiConfigs 的静态字段强写
 *  3. getIS_TABLET / getForceVertical / isDynamicIslandPadNoPropOnce 返回 true 时改为 false
 *  4. DynamicIslandWindowAnimController.freeformAnimDoing（含 synthetic access$ 包装）吞掉含 scale 的 IllegalArgumentException
 *  5. SurfaceControl.Transaction.setScale 修正非正或非有限的缩放值
 *  6. Application.attach 之后及 ClassLoader.loadClass 时补写常量
 */
class HookEntry : IXposedHookLoadPackage {

    override fun handleLoadPackage(lpparam: XC_LoadPackage.LoadPackageParam) {
        if (lpparam.packageName != "com.android.systemui") return

        // The config is read once per SystemUI process, so changes take effect only after SystemUI
        // restarts.
        val prefs = XSharedPreferences("com.cynevel.islandmiddle", "config")
        prefs.reload()
        val enabled = prefs.getBoolean("enabled", true)
        if (!enabled) {
            XposedBridge.log("IslandMiddle: disabled by user, skip")
            return
        }
        // Any value other than MODE_FOLD, including a missing key, falls back to phone behaviour.
        val mode = prefs.getString("device_mode", "phone")
        // foldMode must be set before hookFoldProp and any patchClass call, since both read it and
        // hookFoldProp returns early when it is false.
        foldMode = mode == MODE_FOLD
        XposedBridge.log("IslandMiddle: device mode = ${if (foldMode) MODE_FOLD else "phone"}")

        // 1) 硬件特征串，覆盖 get(String) 与 get(String, String) 两个重载
        hookSystemPropertiesGet(String::class.java)
        // These two calls are not wrapped in try, so if either overload cannot be found, the
        // exception leaves handleLoadPackage before the later hooks are installed.
        hookSystemPropertiesGet(String::class.java, String::class.java)

        // 2) fold 模式下伪造多屏类型属性
        hookFoldProp()

        // 3) setScale 缩放值兜底
        hookScaleClamp()

        // 4) Application.attach 之后强写常量，并 hook freeformAnimDoing
        XposedHelpers.findAndHookMethod("android.app.Application", lpparam.classLoader, "attach", Context::class.java, object : XC_MethodHook() {
            override fun afterHookedMethod(param: MethodHookParam) {
                // The same class name may be loaded by different loaders, so each candidate loader
                // is tried; a loader that cannot find a class is skipped silently inside forceAll.
                forceAll(lpparam.classLoader)
                forceAll(HookEntry::class.java.classLoader)
                forceAll(ClassLoader.getSystemClassLoader())
                // The loader of the Context passed to attach is tried too; the cast or lookup may
                // throw, which is ignored.
                try { forceAll((param.args[0] as Context).classLoader) } catch (_: Throwable) {}
                // 三个已知加载器各试一次
                for (cl in listOf(lpparam.classLoader, HookEntry::class.java.classLoader, ClassLoader.getSystemClassLoader())) {
                    try {
                        // patchIslandAnim deduplicates by class name, so only the first loader
                        // that resolves the controller gets its methods hooked.
                        val cls = XposedHelpers.findClass(ISLAND_ANIM_CONTROLLER, cl)
                        patchIslandAnim(cls)
                    } catch (_: Throwable) {}
                }
            }
        })
        // 5) loadClass：加载到 FORCE_ON_LOAD 中的类时立即强写
        val loadClassHook = object : XC_MethodHook() {
            override fun afterHookedMethod(param: MethodHookParam) {
                // This runs after every loadClass call in the process, so unlisted names return at
                // once; a failed load leaves result null and is skipped.
                val name = param.args[0] as? String ?: return
                if (name in FORCE_ON_LOAD) {
                    val clazz = param.result as? Class<*> ?: return
                    patchClass(clazz)
                }
            }
        }
        // loadClass(String) in java.lang.ClassLoader delegates to the two-argument form, so one
        // load can reach patchClass twice; HOOKED and forceField's equal-value check keep repeats
        // cheap.
        try { XposedHelpers.findAndHookMethod(ClassLoader::class.java, "loadClass", String::class.java, loadClassHook) }
        catch (e: Throwable) { XposedBridge.log("IslandMiddle: loadClass(String) hook skip: $e") }
        try { XposedHelpers.findAndHookMethod(ClassLoader::class.java, "loadClass", String::class.java, Boolean::class.javaPrimitiveType, loadClassHook) }
        catch (e: Throwable) { XposedBridge.log("IslandMiddle: loadClass(String,boolean) hook skip: $e") }

        XposedBridge.log("IslandMiddle: hooks installed for com.android.systemui")
    }

    /**
     * 吞 freeformAnimDoing 触发的 IllegalArgumentException（scale），
     * 同时覆盖 synthetic access$freeformAnimDoing 包装方法。
     */
    private fun patchIslandAnim(clazz: Class<*>) {
        val sig = clazz.name + "#anim"
        if (!HOOKED.add(sig)) return
        // Synthetic accessors are included because a call from an inner class goes through them,
        // and the exception passes through the wrapper as well.
        val animMethods = clazz.declaredMethods.filter {
            it.name == "freeformAnimDoing" || it.name.startsWith("access\$freeformAnimDoing")
        }
        for (m in animMethods) {
            try {
                XposedBridge.hookMethod(m, object : XC_MethodHook() {
                override fun afterHookedMethod(param: MethodHookParam) {
                    // Only calls that threw are handled; a normal return leaves the result
                    // untouched.
                    val t = param.throwable ?: return
                    // The message must contain "scale" ignoring case, so an exception with another
                    // message, or with no message, still propagates.
                    if (t is IllegalArgumentException && t.message?.contains("scale", ignoreCase = true) == true) {
                        XposedBridge.log("IslandMiddle: swallowed '${t.message}' in ${param.method.name}")
                        val ret = (param.method as? Method)?.returnType
                        // Setting the result replaces the thrown exception with a return value
                        // chosen by return type, for example false for a boolean method; other
                        // types get null.
                        param.result = when (ret) {
                            java.lang.Boolean.TYPE -> false
                            java.lang.Integer.TYPE -> 0
                            java.lang.Long.TYPE -> 0L
                            else -> null
                        }
                    }
                }
            })
                XposedBridge.log("IslandMiddle: hooked ${clazz.simpleName}.${m.name} swallow")
            } catch (t: Throwable) {
                XposedBridge.log("IslandMiddle: hook ${m.name} failed: $t")
            }
        }
        // Diagnostic: if no freeformAnimDoing found, log actual method names to help debug
        if (animMethods.isEmpty()) {
            val methodNames = clazz.declaredMethods.map { it.name }
            XposedBridge.log("IslandMiddle: no freeformAnimDoing in ${clazz.name}: $methodNames")
        }
    }


    /**
     * SurfaceControl.Transaction.setScale 兜底：
     * 前两个 Float/Double 参数若非正或非有限，改为 |值| 限制到 [0.01, 1000]，非有限值改为 0.01。
     */
    private fun hookScaleClamp() {
        try {
            val cls = XposedHelpers.findClass("android.view.SurfaceControl\$Transaction", null)
            // This list only feeds the log; hookAllMethods below hooks every setScale overload
            // itself.
            val methods = cls.declaredMethods.filter { it.name == "setScale" }
            XposedBridge.log("IslandMiddle: setScale methods: ${methods.map { it.toString() }}")
            val hooks = XposedBridge.hookAllMethods(cls, "setScale", object : XC_MethodHook() {
                // Both flags belong to this single callback, so they are shared by all overloads
                // and each message is logged only once per process.
                private var logged = false
                private var stackLogged = false
                override fun beforeHookedMethod(param: MethodHookParam) {
                    if (!logged) {
                        logged = true
                        XposedBridge.log("IslandMiddle: setScale hooked, first call: ${param.method} args=${param.args.map { it?.let { a -> "${a.javaClass.simpleName}=$a" } ?: "null" }}")
                    }
                    // 取前两个 Float/Double 参数
                    val keys = param.args.indices.filter { i -> param.args[i] is Float || param.args[i] is Double }.take(2)
                    for (key in keys) {
                        val raw = param.args[key]
                        val isDouble = raw is Double
                        // A Double larger than Float.MAX_VALUE turns into infinity here and is
                        // therefore replaced with 0.01.
                        val scale = if (isDouble) (raw as Double).toFloat() else raw as Float
                        if (abs(scale) <= Float.MAX_VALUE && scale > 0f) continue
                        val clamped = if (abs(scale) <= Float.MAX_VALUE) abs(scale).coerceIn(0.01f, 1000f) else 0.01f
                        // The replacement keeps the argument's boxed type, Double or Float, so it
                        // still matches the parameter it came from.
                        param.args[key] = if (isDouble) clamped.toDouble() else clamped
                        if (!stackLogged) {
                            stackLogged = true
                            val surface = param.args.firstOrNull()?.toString() ?: "?"
                            // The stack trace is captured only for the first corrected call, to
                            // show which caller passed the bad scale.
                            val stack = Thread.currentThread().stackTrace.joinToString("\n") { "    $it" }
                            XposedBridge.log("IslandMiddle: setScale fixed surface=$surface ${param.method}[$key]=$scale -> $clamped\n$stack")
                        }
                    }
                }
            })
            // hookAllMethods returns one unhook handle per hooked overload, so this count is the
            // number of setScale methods hooked.
            XposedBridge.log("IslandMiddle: hooked SurfaceControl.Transaction.setScale clamp, unhooks=${hooks.size}")
        } catch (t: Throwable) {
            XposedBridge.log("IslandMiddle: hook setScale failed: $t")
        }
    }

    /**
     * fold 模式下让 SystemProperties.getInt 对 persist.sys.muiltdisplay_type 返回 2，
     * 对 persist.sys.multi_display_type 返回 0x13。
     * （仅拦 getInt，不改 getBoolean/get）
     */
    private fun hookFoldProp() {
        if (!foldMode) return
        try {
            XposedHelpers.findAndHookMethod(
                "android.os.SystemProperties", null, "getInt",
                String::class.java, Int::class.java, object : XC_MethodHook() {
                    override fun afterHookedMethod(param: MethodHookParam) {
                        when (param.args[0]) {
                            // The result is replaced whatever default the caller passed, and any
                            // other key keeps the real value.
                            PROP_MUILT_DISPLAY -> param.result = FOLD_DISPLAY_TYPE
                            PROP_MULTI_DISPLAY -> param.result = FOLD_MULTI_DISPLAY_TYPE
                        }
                    }
                })
            XposedBridge.log("IslandMiddle: fold props faked (muilt=$FOLD_DISPLAY_TYPE, multi=0x${FOLD_MULTI_DISPLAY_TYPE.toString(16)})")
        } catch (t: Throwable) {
            XposedBridge.log("IslandMiddle: hook fold props failed: $t")
        }
    }

    private fun hookSystemPropertiesGet(vararg paramTypes: Class<*>) {
        XposedHelpers.findAndHookMethod(
            "android.os.SystemProperties", null, "get", *paramTypes,
            object : XC_MethodHook() {
                override fun beforeHookedMethod(param: MethodHookParam) {
                    // Only the exact key is renamed; the original get then reads the FAKE_PROP
                    // name instead.
                    if (param.args[0] == "ro.build.characteristics") {
                        param.args[0] = FAKE_PROP
                    }
                }
            })
    }

    /**
     * 在给定加载器中查找 FORCE_ON_LOAD 中的各类并强写
     */
    private fun forceAll(cl: ClassLoader?) {
        // A null loader is ignored, and a class the loader cannot find is skipped silently.
        cl ?: return
        for (name in FORCE_ON_LOAD) {
            try {
                val clazz = XposedHelpers.findClass(name, cl)
                patchClass(clazz)
            } catch (_: Throwable) {}
        }
    }

    private fun patchClass(clazz: Class<*>) {
        // Field forcing runs on every call, while hookTabletGetters dedupes itself through HOOKED.
        forceBoolFields(clazz)
        if (foldMode) forceFoldFields(clazz)
        // 同时 hook 运行时判定方法
        hookTabletGetters(clazz)
    }

    /**
     * 在 CommonUtils/DynamicIslandUtils 上 hook 运行时判定方法，返回 true 时改为 false；每个类只处理一次
     */
    private fun hookTabletGetters(clazz: Class<*>) {
        // The "#patched" suffix keeps this signature apart from the "#anim" one in the shared
        // HOOKED set.
        val sig = clazz.name + "#patched"
        if (!HOOKED.add(sig)) return
        if (clazz.name == "miui.systemui.util.CommonUtils") {
            // This callback is shared by both CommonUtils getters; it flips only a true result, so
            // false is passed through.
            val returnFalse = object : XC_MethodHook() {
                override fun afterHookedMethod(param: MethodHookParam) {
                    if (param.result == true) param.result = false
                }
            }
            try { XposedHelpers.findAndHookMethod(clazz, "getIS_TABLET", returnFalse); XposedBridge.log("IslandMiddle: hooked CommonUtils.getIS_TABLET -> false") }
            catch (t: Throwable) { XposedBridge.log("IslandMiddle: hook getIS_TABLET failed: $t") }
            try { XposedHelpers.findAndHookMethod(clazz, "getForceVertical", returnFalse) } catch (_: Throwable) {}
        }
        if (clazz.name == "miui.systemui.dynamicisland.DynamicIslandUtils") {
            // 单参数的 isDynamicIslandPadNoPropOnce
            try {
                // Only a one-parameter overload is looked up; if none exists, nothing is hooked
                // and nothing is logged.
                val method = clazz.declaredMethods.firstOrNull { it.name == "isDynamicIslandPadNoPropOnce" && it.parameterTypes.size == 1 }
                if (method != null) {
                    XposedHelpers.findAndHookMethod(clazz, "isDynamicIslandPadNoPropOnce", method.parameterTypes[0], object : XC_MethodHook() {
                        override fun afterHookedMethod(p: MethodHookParam) { if (p.result == true) p.result = false }
                    })
                    XposedBridge.log("IslandMiddle: hooked isDynamicIslandPadNoPropOnce -> false")
                }
            } catch (t: Throwable) { XposedBridge.log("IslandMiddle: hook padNoPropOnce failed: $t") }
        }
    }

    private fun forceBoolFields(clazz: Class<*>) {
        // Classes without an entry in the map are left unchanged.
        BOOL_FALSE[clazz.name]?.forEach { forceField(clazz, it, false) }
    }

    private fun forceFoldFields(clazz: Class<*>) {
        // Runs only in fold mode and writes true, the opposite of the BOOL_FALSE baseline.
        FOLD_FIELDS[clazz.name]?.forEach { forceField(clazz, it, true) }
    }

    /** 强写静态 boolean 字段：已为目标值或读取失败则跳过，否则依次尝试 Field、Unsafe、反射 Unsafe */
    private fun forceField(clazz: Class<*>, field: String, value: Boolean) {
        // A missing field returns at once; a field that is not a static boolean makes the read
        // below throw, which also returns.
        val f = try { clazz.getDeclaredField(field) } catch (_: NoSuchFieldException) { return }
        f.isAccessible = true
        // 已是目标值直接跳过
        try { if (f.getBoolean(null) == value) return } catch (_: Throwable) { return }

        // 1) 反射改 modifiers（去 final）
        try {
            val mods = Field::class.java.getDeclaredField("modifiers").apply { isAccessible = true }
            // The modifiers field may be absent on this runtime; any failure is ignored and the
            // later steps still run.
            mods.setInt(f, f.modifiers and Modifier.FINAL.inv())
        } catch (_: Throwable) {}
        // 2) Field.setBoolean
        try {
            f.setBoolean(null, value)
            // A write only counts if reading it back shows the target value; otherwise the next
            // step is tried.
            if (f.getBoolean(null) == value) {
                XposedBridge.log("IslandMiddle: ${clazz.name}.$field forced $value via Field")
                return
            }
        } catch (_: Throwable) {}
        // 3) 经 XposedHelpers 调用 sun.misc.Unsafe
        try {
            val unsafe = XposedHelpers.getStaticObjectField(Class.forName("sun.misc.Unsafe"), "theUnsafe")
            val offset = XposedHelpers.callMethod(unsafe, "staticFieldOffset", f) as Long
            XposedHelpers.callMethod(unsafe, "putBoolean", XposedHelpers.callMethod(unsafe, "staticFieldBase", f), offset, value)
            // A failed read-back is taken as success here, so this step returns whenever
            // putBoolean itself did not throw.
            val readBack = try { f.getBoolean(null) } catch (_: Throwable) { value }
            if (readBack == value) {
                XposedBridge.log("IslandMiddle: ${clazz.name}.$field forced $value via Unsafe")
                return
            }
        } catch (t: Throwable) {
            XposedBridge.log("IslandMiddle: ${clazz.name}.$field unsafe failed: $t")
        }
        // 4) 直接反射调用 sun.misc.Unsafe
        try {
            val unsafeCls = Class.forName("sun.misc.Unsafe")
            val theUnsafe = unsafeCls.getDeclaredField("theUnsafe").apply { isAccessible = true }
            val u = theUnsafe.get(null)
            val offset = unsafeCls.getMethod("staticFieldOffset", Field::class.java).invoke(u, f) as Long
            val base = unsafeCls.getMethod("staticFieldBase", Field::class.java).invoke(u, f)
            val put = unsafeCls.getMethod("putBoolean", Object::class.java, Long::class.java, Boolean::class.java)
            // This last step logs success without reading the value back.
            put.invoke(u, base, offset, value)
            XposedBridge.log("IslandMiddle: ${clazz.name}.$field forced $value via raw Unsafe")
        } catch (t: Throwable) {
            XposedBridge.log("IslandMiddle: ${clazz.name}.$field force failed: $t")
        }
    }

    companion object {
        private const val MODE_FOLD = "fold"

        /**
         * SystemProperties.get lookups for ro.build.characteristics are redirected to this key.
         */
        private const val FAKE_PROP = "ro.build.characteristics.island_middle_off"
        private const val ISLAND_ANIM_CONTROLLER = "com.android.systemui.statusbar.notification.DynamicIslandWindowAnimController"

        private const val PROP_MUILT_DISPLAY = "persist.sys.muiltdisplay_type"
        private const val PROP_MULTI_DISPLAY = "persist.sys.multi_display_type"
        private const val FOLD_DISPLAY_TYPE = 2
        private const val FOLD_MULTI_DISPLAY_TYPE = 0x13
        /**
         * A static field on the companion, so hook callbacks installed later read the mode chosen
         * in handleLoadPackage.
         */
        private var foldMode = false                                // true=fold 模式
        // 加载时需强写静态常量的类
        private val FORCE_ON_LOAD = setOf(
            "miui.systemui.util.CommonUtils",
            "miui.systemui.dynamicisland.DynamicIslandUtils",
            "miuix.os.Build",
            "miui.os.Build",
            "com.miui.utils.configs.MiuiConfigs",
        )

        // 类名 -> 需强写为 false 的静态字段（基线）
        private val BOOL_FALSE = mapOf(
            "miui.systemui.util.CommonUtils" to listOf("IS_TABLET", "USING_LARGE_SCREEN"),
            "miuix.os.Build" to listOf("IS_TABLET"),
            "miui.os.Build" to listOf("IS_TABLET"),
            "com.miui.utils.configs.MiuiConfigs" to listOf("IS_PAD"),
        )

        // fold 模式额外强写为 true 的折叠屏字段
        private val FOLD_FIELDS = mapOf(
            "com.miui.utils.configs.MiuiConfigs" to listOf("IS_FOLD"),
            "miuix.os.Build" to listOf("IS_FOLD_INSIDE", "IS_FOLDABLE"),
            "miui.os.Build" to listOf("IS_FOLD", "IS_FOLD_INSIDE", "IS_FOLDABLE"),
        )

        // 已处理的 sig，防止重复 hook
        private val HOOKED = Collections.synchronizedSet(mutableSetOf<String>())
    }
}
