/*
 * Privately holds a context and a debug-log state and passes both to copyDebug whenever it is
 * invoked.
 */
package com.cynevel.islandmiddle

import android.content.Context
import androidx.compose.runtime.MutableState

private class CopyDebugFunction18(private val context: Context, private val debugLogState: MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        copyDebug(context, debugLogState)
    }
}
