/*
 * Lets a no-argument callback call copyDebug with its stored context and debug-log state.
 */
package com.cynevel.islandmiddle

import android.content.Context
import androidx.compose.runtime.MutableState

private class CopyDebugFunction8(val context: Context, val debugLogState: MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        copyDebug(context, debugLogState)
    }
}
