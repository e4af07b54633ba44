/*
 * Privately holds a context and a debug-log state and passes both to copyDebug whenever it is
 * invoked.
 */
package com.cynevel.islandmiddle

private class CopyDebugFunction18(private val context: android.content.Context, private val debugLogState: androidx.compose.runtime.MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        copyDebug(context, debugLogState)
    }
}
