/*
 * Holds a text title and a Compose vector icon together as one immutable value.
 */
package com.cynevel.islandmiddle

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomDestination(
    val title: String,
    val icon: ImageVector
)
