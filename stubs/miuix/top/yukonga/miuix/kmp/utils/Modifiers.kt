/*
 * Stand-in for miuix's scroll modifiers (top.yukonga.miuix.kmp.utils), which are not served. Here
 * they are plain modifiers: there is no overscroll bounce and no haptic at the scroll end, and
 * scrolling itself is left to the scroll container.
 */
package top.yukonga.miuix.kmp.utils

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection

fun Modifier.overScrollVertical(nestedScrollConnection: NestedScrollConnection? = null): Modifier = this

fun Modifier.scrollEndHaptic(): Modifier = this
