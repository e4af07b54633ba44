/*
 * Force-stop on a machine with no su: pom.xml runs this class alone, with a PATH that holds none.
 */
package com.cynevel.islandmiddle

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreenWithoutSuTest {
    @Test
    fun forceStopShowsNoRootThenCloses() {
        val screen = SettingsScreen()
        screen.click("强停 SystemUI")
        screen.waitFor("未检测到 Root")
        assertTrue(screen.shows("未检测到可用 su"))
        screen.click("知道了")
        assertFalse(screen.shows("未检测到 Root"))
    }
}
