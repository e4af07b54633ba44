/*
 * A sealed, module-internal type with two string-carrying variants, so a when over it can cover every
 * case.
 */
package com.cynevel.islandmiddle

internal sealed class DialogInfo {
    data class NoRoot(val message: String) : DialogInfo()
    data class ConfirmKill(val rootInfo: String) : DialogInfo()
}
