/*
 * Binds a context and the debug log holder so copyDebug can be invoked as a no-argument function
 * object.
 */
package com.cynevel.islandmiddle

import android.content.Context
import androidx.compose.runtime.MutableState

private class CopyDebugAction(
    private val context: Context,
    private val debugLog: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        copyDebug(context, debugLog)
    }
}
