/*
 * The settings screen's jobs, each run from MainActivity as a user would, through SettingsScreen.
 * The stand-in su (stubs/su) is first on PATH in the test run.
 */
package com.cynevel.islandmiddle

import android.content.ClipboardManager
import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import top.yukonga.miuix.kmp.glass.GlassTabRowDefaults
import top.yukonga.miuix.kmp.material.GlassShape

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    /**
     * Lazy, so MainActivity is built on first use; startRestoresTheSavedSettings… writes its
     * preferences before that, and the screen starts from them.
     */
    private val screen by lazy { SettingsScreen() }
    private val config = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)

    @Test
    fun opensOnHomeAndSwitchesToAbout() {
        // shows matches substrings of any text node, so each check passes when some node contains
        // the phrase.
        assertTrue(screen.shows("灵动岛 Hook 设置") && screen.shows("启用 Hook") && screen.shows("关于"))
        screen.click("关于")
        assertTrue(screen.shows("模块信息与说明") && screen.shows("应用信息"))
    }

    @Test
    fun enableSwitchWritesItsKeyStatusAndLog() {
        // click climbs from the label to its nearest clickable ancestor, so this flips the
        // switch's row; the test expects one tap from the default to turn it off.
        screen.click("启用 Hook")
        assertEquals(false, config.getBoolean("enabled", true))
        assertTrue(screen.shows("已关闭，强停 SystemUI 后生效"))
        // debug_log is one string of appended lines, so contains only checks that this change was
        // logged.
        assertTrue(config.getString("debug_log", "")!!.contains("启用 Hook → false"))
    }

    @Test
    fun startRestoresTheSavedSettingsAndTheLogKeepsItsLast150Lines() {
        config.edit().putBoolean("enabled", false).putString("debug_log", (1..200).joinToString("\n") { "line $it" }).commit()
        screen.click("启用 Hook")
        assertEquals(true, config.getBoolean("enabled", false))
        val log = config.getString("debug_log", "")!!.lines()
        // lines() gives exactly 150 only if the stored log has no trailing newline.
        assertEquals(150, log.size)
        assertEquals("line 52", log.first())
        assertTrue(log.last().contains("启用 Hook → true"))
    }

    @Test
    fun deviceModeWritesItsKeyStatusAndLog() {
        screen.click("折叠屏逻辑")
        assertEquals("fold", config.getString("device_mode", null))
        assertTrue(screen.shows("已切换为折叠屏逻辑，强停 SystemUI 后生效"))
        assertTrue(config.getString("debug_log", "")!!.contains("设备逻辑 → 折叠屏(fold)"))
    }

    @Test
    fun glassSwitchAndSlidersWriteTheirKeys() {
        // slide sets the progress of the first slider after the title in tree order; the screen
        // stores the value as a Long and shows it with its unit.
        screen.slide("模糊强度", 50f)
        screen.slide("玻璃透明度", 40f)
        assertEquals(50L, config.getLong("glass_blur_radius", 0))
        assertEquals(40L, config.getLong("glass_transparency", 0))
        assertTrue(screen.shows("50dp") && screen.shows("40%"))
        // The sliders are set while glass is still on; this tap turns glass off afterwards.
        screen.click("玻璃效果")
        assertEquals(false, config.getBoolean("glass_enabled", true))
        assertTrue(screen.shows("已关闭，顶栏与底栏回退为不透明实色"))
        assertTrue(config.getString("debug_log", "")!!.contains("玻璃效果 → false"))
    }

    /**
     * The qualifiers give this test alone an 800×600 dp window, which is wide enough for the
     * screen to lay its tabs on a rail.
     */
    @Test
    @Config(qualifiers = "w800dp-h600dp")
    fun wideScreenShowsTheTabsOnARailWithGlassOnOrOff() {
        fun assertRail() {
            // Tabs are found by their Tab role, and the layout is judged by position: the same
            // left edge with the first above means a column, not a row.
            val tabs = screen.nodes().filter { it.config.getOrNull(SemanticsProperties.Role) == Role.Tab }.map { it.boundsInRoot }
            assertEquals(2, tabs.size)
            assertTrue(tabs[0].left == tabs[1].left && tabs[0].top < tabs[1].top)
        }
        assertRail()
        // Turning glass off must keep the rail, so the layout is checked with glass both on and
        // off.
        screen.click("玻璃效果")
        assertRail()
    }

    @Test
    fun glassTabRowShapeIsAPill() {
        var shape: GlassShape? = null
        // shape() is composable, so it is read inside setContent, and idle runs that composition
        // before shape is used.
        screen.activity.setContent { shape = GlassTabRowDefaults.shape() }
        screen.idle()
        // A pill on a 200×40 box at density 1 rounds every corner by half the height, 20 px; the
        // cast fails if the outline is not rounded.
        val outline = shape!!.createOutline(Size(200f, 40f), LayoutDirection.Ltr, Density(1f)) as Outline.Rounded
        assertEquals(List(4) { 20f }, with(outline.roundRect) { listOf(topLeftCornerRadius, topRightCornerRadius, bottomRightCornerRadius, bottomLeftCornerRadius) }.map { it.x })
    }

    @Test
    fun diagnosticsRefreshCopyAndClear() {
        screen.click("刷新诊断")
        // The app-side section shows as soon as the refresh runs.
        assertTrue(screen.shows("—— App 视角 ——") && screen.shows("dataDir="))
        // The report comes last, from off the main thread. Waiting for it also keeps that work from
        // ending after this test: the looper reset would drop its hand-back to Compose's main-thread
        // dispatcher, which then waits for it, and no later test's screen would update.
        screen.waitFor("—— 模块关键日志 ——")
        screen.click("复制")
        val clip = screen.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertTrue(clip.getItemAt(0).text.contains("—— 模块关键日志 ——"))
        assertEquals("调试日志已复制", ShadowToast.getTextOfLatestToast())
        screen.click("清空")
        // Clearing removes the key itself, not just its text.
        assertTrue(screen.shows("暂无调试信息") && !config.contains("debug_log"))
        assertEquals("调试日志已清空", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun forceStopConfirmsRootThenEndsTheStandInSystemUi() {
        screen.click("强停 SystemUI")
        // The root check runs off the main thread, so waitFor polls for up to 20 seconds.
        screen.waitFor("已检测到 Root")
        // node prefers an exact text match, so this taps the dialog's "强停" button rather than "强停
        // SystemUI", which only contains it.
        screen.click("强停")
        screen.waitFor("已强停 SystemUI，Hook 将重载")
        // The same message is shown both on screen and as a toast.
        assertEquals("已强停 SystemUI，Hook 将重载", ShadowToast.getTextOfLatestToast())
    }
}
