/*
 * Lets a no-argument callback call copyDebug with its stored context and debug-log state.
 */
package com.cynevel.islandmiddle

private class CopyDebugFunction8(val context: android.content.Context, val debugLogState: androidx.compose.runtime.MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        copyDebug(context, debugLogState)
    }
}
