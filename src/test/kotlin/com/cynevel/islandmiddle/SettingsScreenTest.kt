/*
 * The settings screen's jobs, each run from MainActivity as a user would, through SettingsScreen.
 * The stand-in su (stubs/su) is first on PATH in the test run.
 */
package com.cynevel.islandmiddle

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    private val screen = SettingsScreen()
    private val config = screen.activity.getSharedPreferences("config", Context.MODE_PRIVATE)

    @Test
    fun opensOnHomeAndSwitchesToAbout() {
        assertTrue(screen.shows("启用 Hook") && screen.shows("关于"))
        screen.click("关于")
        assertTrue(screen.shows("应用信息"))
    }

    @Test
    fun enableSwitchWritesItsKeyStatusAndLog() {
        screen.click("启用 Hook")
        assertEquals(false, config.getBoolean("enabled", true))
        assertTrue(screen.shows("已关闭，强停 SystemUI 后生效"))
        assertTrue(config.getString("debug_log", "")!!.contains("启用 Hook → false"))
    }

    @Test
    fun forceStopConfirmsRootThenEndsTheStandInSystemUi() {
        screen.click("强停 SystemUI")
        screen.waitFor("已检测到 Root")
        screen.click("强停")
        screen.waitFor("已强停 SystemUI，Hook 将重载")
        assertEquals("已强停 SystemUI，Hook 将重载", ShadowToast.getTextOfLatestToast())
    }
}
