/*
 * Bundles a success flag with two text outputs; being internal, it is visible only inside this
 * module.
 */
package com.cynevel.islandmiddle

internal data class CmdResult(
    val ok: Boolean,
    val out: String,
    val err: String
)
