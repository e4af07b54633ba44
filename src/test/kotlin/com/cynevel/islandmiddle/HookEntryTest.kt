/*
 * Tests of HookEntry in com.android.systemui, each test one SystemUI process on a MIUI pad
 * stand-in, loaded as HookEntryExample does: the settings screen's own code writes the "config"
 * file, HookEntryExample.Lsposed loads a fresh HookEntry and Xposed stand-in, and SystemUI's calls
 * go through the stand-in bridge.
 */
package com.cynevel.islandmiddle

import android.app.Application
import android.app.QueuedWork
import android.content.Context
import android.os.SystemProperties
import android.view.SurfaceControl
import androidx.compose.runtime.mutableStateOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.URLClassLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties

/**
 * The sw800dp qualifier gives every test here a device with a smallest width of 800dp. JUnit
 * builds a new instance for each test, so each test also gets its own loaders, its own lsposed and
 * its own surface.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp")
class HookEntryTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The one folder of SystemUI classes, resolved against the working directory. It is shared by
     * systemUi and by every fresh loader that loadLater makes.
     */
    private val classes = arrayOf(File("target/systemui-classes").toURI().toURL())
    // SystemUI's own loader; the miui.systemui plugin's classes come only from a loader made later.
    private val systemUi = object : URLClassLoader(classes, javaClass.classLoader) {
        // URLClassLoader asks its parent first, so this refusal only affects names the test
        // classpath lacks. A miui.systemui class can then be reached only through a child loader
        // whose loadClass goes through the hook.
        override fun findClass(name: String): Class<*> =
            if (name.startsWith("miui.systemui.")) throw ClassNotFoundException(name) else super.findClass(name)
    }
    /**
     * The `!!` holds because a test class is never loaded by the bootstrap loader.
     */
    private val lsposed = HookEntryExample.Lsposed(javaClass.classLoader!!)
    /**
     * Kept as Method objects so that calls pass through lsposed.call and meet the installed hooks.
     * A direct SystemProperties.get would skip them, as the disabled test shows by still reading
     * "tablet" through the bridge.
     */
    private val get = SystemProperties::class.java.getMethod("get", String::class.java)
    private val getInt = SystemProperties::class.java.getMethod("getInt", String::class.java, Int::class.java)
    private val loadClass = ClassLoader::class.java.getMethod("loadClass", String::class.java)
    /**
     * Shared by the setScale and freeformAnimDoing tests; it is built once per test instance and
     * never released.
     */
    private val leash = SurfaceControl.Builder().setName("freeform").build()

    /** Saves the config, then runs HookEntry and Application.attach; returns what HookEntry logged. */
    private fun start(enabled: Boolean, mode: String = "phone"): String {
        val prefs = app.getSharedPreferences("config", Context.MODE_PRIVATE)
        // The settings screen's own handlers write the keys, so the file has the same layout the
        // app writes. The throwaway states only absorb the handlers' UI updates.
        prefs.onEnabledChange(mutableStateOf(true), mutableStateOf(""), mutableStateOf(""), enabled)
        prefs.onDeviceModeChange(mutableStateOf("phone"), mutableStateOf(""), mutableStateOf(""), mode)
        // Flushes any pending asynchronous preference writes, so the file is on disk before
        // HookEntry reads it.
        QueuedWork.waitToFinish()
        // Points the Xposed preference reader at the folder that holds the config file just saved.
        System.setProperty("xposed.prefs.dir", File(app.dataDir, "shared_prefs").path)
        // Every run starts as a tablet; only the hooks can make SystemUI see anything else.
        ShadowSystemProperties.override("ro.build.characteristics", "tablet")
        val log = ByteArrayOutputStream()
        val out = System.out
        // Autoflush is on, so each line HookEntry prints is already in log when the finally block
        // restores System.out.
        System.setOut(PrintStream(log, true))
        try {
            lsposed.loadPackage("com.android.systemui", systemUi)
            // Calls Application.attach on a new Application with the Robolectric app as its
            // context, so any hook on attach runs with a real context.
            lsposed.call(Application::class.java.getDeclaredMethod("attach", Context::class.java), Application(), arrayOf(app))
        } finally {
            System.setOut(out)
        }
        return log.toString()
    }

    /**
     * Reads static fields by plain reflection, not through the bridge, so it shows the values
     * HookEntry wrote into the fields. The list follows the order of names.
     */
    private fun flags(cls: String, vararg names: String) = names.map { systemUi.loadClass(cls).getField(it).getBoolean(null) }

    /** Loads [name] through the hooked ClassLoader.loadClass, as the plugin's classes are loaded. */
    private fun loadLater(name: String, loader: ClassLoader = URLClassLoader(classes, systemUi)) =
        lsposed.call(loadClass, loader, arrayOf(name)) as Class<*>

    /**
     * Picks the first public method with that name, ignoring overloads. It invokes it on the
     * Kotlin object's INSTANCE through the bridge, so hooks on that method apply.
     */
    private fun callStatic(cls: Class<*>, method: String, vararg args: Any?) =
        lsposed.call(cls.methods.first { it.name == method }, cls.getField("INSTANCE").get(null), arrayOf(*args))

    /**
     * A disabled config must leave everything as loaded: the pad and tablet flags stay true, the
     * property stays "tablet", and a plugin class loaded later still reports a tablet.
     */
    @Test fun disabledSkipsEveryHook() {
        val log = start(enabled = false)
        assertTrue(log, log.contains("IslandMiddle: disabled by user, skip"))
        assertFalse(log, log.contains("hooks installed"))
        assertEquals(listOf(true, true), flags("com.miui.utils.configs.MiuiConfigs", "IS_PAD") + flags("miui.os.Build", "IS_TABLET"))
        assertEquals("tablet", lsposed.call(get, null, arrayOf("ro.build.characteristics")))
        assertEquals(true, callStatic(loadLater("miui.systemui.util.CommonUtils"), "getIS_TABLET"))
    }

    @Test fun phoneModeHidesTablet() {
        start(enabled = true)
        val key = arrayOf<Any?>("ro.build.characteristics")
        // The hook rewrites the caller's argument array in place, as the next line checks. The key
        // then names an unset property, so the one-argument get returns "".
        assertEquals("", lsposed.call(get, null, key))
        assertEquals("ro.build.characteristics.island_middle_off", key[0])
        val getDefault = SystemProperties::class.java.getMethod("get", String::class.java, String::class.java)
        // The renamed key is unset, so the two-argument get falls back to the caller's default.
        assertEquals("none", lsposed.call(getDefault, null, arrayOf("ro.build.characteristics", "none")))
        assertEquals(listOf(false, false, false), flags("com.miui.utils.configs.MiuiConfigs", "IS_PAD") +
            flags("miuix.os.Build", "IS_TABLET") + flags("miui.os.Build", "IS_TABLET"))
        // Fold flags and properties are left alone outside fold mode.
        assertEquals(listOf(false, false), flags("com.miui.utils.configs.MiuiConfigs", "IS_FOLD") + flags("miui.os.Build", "IS_FOLDABLE"))
        // The passed default 0 comes back, so this key is not faked in phone mode.
        assertEquals(0, lsposed.call(getInt, null, arrayOf("persist.sys.muiltdisplay_type", 0)))
    }

    @Test fun foldModeFakesFoldDisplay() {
        start(enabled = true, mode = "fold")
        // Fold mode answers 2 and 0x13 for these two keys whatever default is passed. Other keys,
        // such as other_type here, still return their default, 7.
        assertEquals(2, lsposed.call(getInt, null, arrayOf("persist.sys.muiltdisplay_type", 0)))
        assertEquals(0x13, lsposed.call(getInt, null, arrayOf("persist.sys.multi_display_type", 0)))
        assertEquals(7, lsposed.call(getInt, null, arrayOf("persist.sys.other_type", 7)))
        assertEquals(List(6) { true }, flags("com.miui.utils.configs.MiuiConfigs", "IS_FOLD") +
            flags("miuix.os.Build", "IS_FOLD_INSIDE", "IS_FOLDABLE") + flags("miui.os.Build", "IS_FOLD", "IS_FOLD_INSIDE", "IS_FOLDABLE"))
        // Fold mode hides the pad flags just as phone mode does.
        assertEquals(listOf(false, false), flags("com.miui.utils.configs.MiuiConfigs", "IS_PAD") + flags("miui.os.Build", "IS_TABLET"))
    }

    @Test fun setScaleClampsNonPositiveAndNonFinite() {
        start(enabled = true)
        val setScale = SurfaceControl.Transaction::class.java.getMethod("setScale", SurfaceControl::class.java, Float::class.java, Float::class.java)
        // Negative values turn positive, NaN becomes 0.01, and the result stays within [0.01, 1000].
        for ((args, expected) in listOf(arrayOf<Any?>(leash, -2f, Float.NaN) to listOf(2f, 0.01f), arrayOf<Any?>(leash, 1.5f, -5000f) to listOf(1.5f, 1000f))) {
            lsposed.call(setScale, SurfaceControl.Transaction(), args)
            // The hook edits args before the real call, so the array afterwards holds the values
            // passed on; drop(1) removes the leash.
            assertEquals(expected, args.drop(1))
        }
    }

    @Test fun freeformAnimDoingSwallowsOnlyScaleErrors() {
        start(enabled = true)
        val controller = systemUi.loadClass("com.android.systemui.statusbar.notification.DynamicIslandWindowAnimController")
        val anim = controller.getMethod("freeformAnimDoing", Float::class.java)
        val ctor = controller.getConstructor(SurfaceControl::class.java)
        // A NaN scale gives false instead of an exception, and a normal scale gives true. A
        // released surface's NullPointerException still reaches the caller.
        assertEquals(false, lsposed.call(anim, ctor.newInstance(leash), arrayOf(Float.NaN)))
        assertEquals(true, lsposed.call(anim, ctor.newInstance(leash), arrayOf(1f)))
        val released = SurfaceControl.Builder().setName("released").build().apply { release() }
        assertThrows(NullPointerException::class.java) { lsposed.call(anim, ctor.newInstance(released), arrayOf(1f)) }
    }

    @Test fun classLoadedLaterIsPatched() {
        start(enabled = true)
        // The class is loaded after start(), so this checks that the loadClass hook patches fields
        // and getters of classes that arrive later.
        val utils = loadLater("miui.systemui.util.CommonUtils")
        assertEquals(listOf(false, false), listOf("IS_TABLET", "USING_LARGE_SCREEN").map { utils.getField(it).getBoolean(null) })
        assertEquals(listOf(false, false), listOf(callStatic(utils, "getIS_TABLET"), callStatic(utils, "getForceVertical")))
        assertEquals(false, callStatic(loadLater("miui.systemui.dynamicisland.DynamicIslandUtils"), "isDynamicIslandPadNoPropOnce", app))
        // A listed class that fails to load fails as before.
        assertThrows(ClassNotFoundException::class.java) { loadLater("miuix.os.Build", URLClassLoader(arrayOf(), null)) }
    }
}
