/*
 * Bundles a success flag with two text outputs; being private, it is visible only inside this
 * file.
 */
package com.cynevel.islandmiddle

private data class CmdResult(
    val ok: Boolean,
    val out: String,
    val err: String
)
