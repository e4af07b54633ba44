/*
 * Stand-in host for the settings screen: a phone is not at hand, so Robolectric starts
 * MainActivity, and SettingsScreen reads what its Compose windows (the activity and any shown
 * dialog) show through their semantics, and taps, slides and waits as a user would.
 * SettingsScreenStart prints the screen: mvn -B test -Dtest=SettingsScreenStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.cynevel.islandmiddle

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SettingsScreen {
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    init { idle() }

    fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    // Every node of the activity's window, then of each dialog shown on top of it, in tree order.
    fun nodes(): List<SemanticsNode> {
        val windows = listOf(activity.window.decorView) +
            ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
        return windows.mapNotNull(::composeRoot).flatMap { root ->
            fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
            walk(root.semanticsOwner.unmergedRootSemanticsNode)
        }
    }

    private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }

    fun texts(): List<String> = nodes().mapNotNull { it.text() }

    fun shows(text: String) = texts().any { text in it }

    // The node whose text is the text, else the first that holds it.
    private fun node(text: String, all: List<SemanticsNode> = nodes()) =
        all.firstOrNull { it.text() == text } ?: all.firstOrNull { it.text()?.contains(text) == true }
        ?: throw AssertionError("\"$text\" is not on the screen: ${texts()}")

    // Taps the nearest clickable node that holds the text.
    fun click(text: String) {
        var node: SemanticsNode? = node(text)
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    // Slides the first slider after the title to the value.
    fun slide(title: String, value: Float) {
        val all = nodes()
        val slider = all.drop(all.indexOf(node(title, all))).first { SemanticsActions.SetProgress in it.config }
        slider.config[SemanticsActions.SetProgress].action!!.invoke(value)
        idle()
    }

    // Waits for work off the main thread (the su calls) until the text shows.
    fun waitFor(text: String, seconds: Int = 20) {
        repeat(seconds * 10) { if (shows(text)) return; Thread.sleep(100); idle() }
        node(text)
    }
}

@RunWith(RobolectricTestRunner::class)
class SettingsScreenStart {
    @Test
    fun start() = SettingsScreen().texts().forEach(::println)
}
