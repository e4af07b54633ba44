/*
 * Example that plays LSPosed's part for HookEntry in com.android.systemui, on a MIUI pad stand-in
 * (smallest width 800dp). Each test is one SystemUI process: the settings screen's own code writes
 * the "config" file, a fresh copy of HookEntry and of the Xposed stand-in is loaded for
 * com.android.systemui with a class loader over the stand-in SystemUI classes
 * (target/systemui-classes), and what SystemUI would call is called through the stand-in bridge:
 * Application.attach, SystemProperties, the miui.systemui plugin's classes loaded later through
 * loadClass, their getters, SurfaceControl.Transaction.setScale and freeformAnimDoing. It prints
 * what HookEntry did; HookEntry's own log lines start with "[Xposed]".
 */
package com.cynevel.islandmiddle

import android.app.Application
import android.app.QueuedWork
import android.content.Context
import android.os.SystemProperties
import android.view.SurfaceControl
import androidx.compose.runtime.mutableStateOf
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Member
import java.net.URLClassLoader
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp")
class HookEntryExample {
    @Test fun disabled() = systemUi(enabled = false, mode = "phone")

    @Test fun phone() = systemUi(enabled = true, mode = "phone")

    @Test fun fold() = systemUi(enabled = true, mode = "fold")

    /** LSPosed in one process: a fresh copy of the Xposed stand-in and of HookEntry (target/classes). */
    internal class Lsposed(parent: ClassLoader) : URLClassLoader(arrayOf(File("target/classes").toURI().toURL()), parent) {
        private val invokeHooked = loadClass("de.robv.android.xposed.XposedBridge")
            .getMethod("invokeHooked", Member::class.java, Any::class.java, Array<Any?>::class.java)

        override fun loadClass(name: String, resolve: Boolean): Class<*> =
            if (name.startsWith("de.robv.android.xposed.") || name.startsWith("com.cynevel.islandmiddle.HookEntry")) {
                synchronized(getClassLoadingLock(name)) { findLoadedClass(name) ?: findClass(name) }
            } else super.loadClass(name, resolve)

        fun loadPackage(packageName: String, classLoader: ClassLoader) {
            val lpparam = loadClass("de.robv.android.xposed.callbacks.XC_LoadPackage\$LoadPackageParam")
                .getConstructor(String::class.java, ClassLoader::class.java).newInstance(packageName, classLoader)
            val module = loadClass("com.cynevel.islandmiddle.HookEntry").getConstructor().newInstance()
            module.javaClass.getMethod("handleLoadPackage", lpparam.javaClass).invoke(module, lpparam)
        }

        /** Calls [member] through its hooks, as SystemUI's own call would run under LSPosed. */
        fun call(member: Member, thisObject: Any?, args: Array<Any?>): Any? =
            try { invokeHooked.invoke(null, member, thisObject, args) } catch (e: InvocationTargetException) { throw e.targetException }
    }

    private fun systemUi(enabled: Boolean, mode: String) {
        println("==== SystemUI process, config: enabled=$enabled device_mode=$mode")
        val app = RuntimeEnvironment.getApplication()
        val prefs = app.getSharedPreferences("config", Context.MODE_PRIVATE)
        prefs.onEnabledChange(mutableStateOf(true), mutableStateOf(""), mutableStateOf(""), enabled)
        prefs.onDeviceModeChange(mutableStateOf("phone"), mutableStateOf(""), mutableStateOf(""), mode)
        QueuedWork.waitToFinish()
        System.setProperty("xposed.prefs.dir", File(app.dataDir, "shared_prefs").path)
        ShadowSystemProperties.override("ro.build.characteristics", "tablet")

        // SystemUI's own class loader; the miui.systemui plugin's classes come from a loader made later.
        val classes = arrayOf(File("target/systemui-classes").toURI().toURL())
        val systemUi = object : URLClassLoader(classes, javaClass.classLoader) {
            override fun findClass(name: String): Class<*> =
                if (name.startsWith("miui.systemui.")) throw ClassNotFoundException(name) else super.findClass(name)
        }
        val lsposed = Lsposed(javaClass.classLoader!!)
        lsposed.loadPackage("com.android.systemui", systemUi)

        lsposed.call(Application::class.java.getDeclaredMethod("attach", Context::class.java), Application(), arrayOf(app))
        for (name in listOf("com.miui.utils.configs.MiuiConfigs", "miuix.os.Build", "miui.os.Build")) {
            printFields(systemUi.loadClass(name))
        }

        val key = arrayOf<Any?>("ro.build.characteristics")
        val value = lsposed.call(SystemProperties::class.java.getMethod("get", String::class.java), null, key)
        println("SystemProperties.get(\"ro.build.characteristics\") read ${key[0]} = \"$value\" (unhooked: \"${SystemProperties.get("ro.build.characteristics")}\")")
        val getInt = SystemProperties::class.java.getMethod("getInt", String::class.java, Int::class.java)
        for (prop in listOf("persist.sys.muiltdisplay_type", "persist.sys.multi_display_type")) {
            println("SystemProperties.getInt(\"$prop\", 0) = ${lsposed.call(getInt, null, arrayOf(prop, 0))}")
        }

        val plugin = URLClassLoader(classes, systemUi)
        val loadClass = ClassLoader::class.java.getMethod("loadClass", String::class.java)
        for (name in listOf("miui.systemui.util.CommonUtils", "miui.systemui.dynamicisland.DynamicIslandUtils")) {
            val cls = lsposed.call(loadClass, plugin, arrayOf(name)) as Class<*>
            printFields(cls)
            val instance = cls.getField("INSTANCE").get(null)
            for (m in cls.declaredMethods.filter { it.name.startsWith("get") || it.name.startsWith("is") }) {
                val args: Array<Any?> = if (m.parameterCount == 1) arrayOf(app) else arrayOf()
                println("${cls.simpleName}.${m.name}() = ${lsposed.call(m, instance, args)} (unhooked: ${m.invoke(instance, *args)})")
            }
        }

        val leash = SurfaceControl.Builder().setName("freeform").build()
        val scale = arrayOf<Any?>(leash, -2f, Float.NaN)
        val setScale = SurfaceControl.Transaction::class.java.getMethod("setScale", SurfaceControl::class.java, Float::class.java, Float::class.java)
        val scaled = runCatching { lsposed.call(setScale, SurfaceControl.Transaction(), scale) }
        println("setScale(leash, -2.0, NaN) ran as setScale(leash, ${scale[1]}, ${scale[2]}): $scaled")
        val controller = systemUi.loadClass("com.android.systemui.statusbar.notification.DynamicIslandWindowAnimController")
        val anim = controller.getMethod("freeformAnimDoing", Float::class.java)
        println("freeformAnimDoing(NaN) = " + runCatching { lsposed.call(anim, controller.getConstructor(SurfaceControl::class.java).newInstance(leash), arrayOf(Float.NaN)) })
    }

    private fun printFields(cls: Class<*>) = println(cls.name + ": " +
        cls.declaredFields.filter { it.type == Boolean::class.java && it.name.uppercase() == it.name }.joinToString { "${it.name}=${it.getBoolean(null)}" })
}
