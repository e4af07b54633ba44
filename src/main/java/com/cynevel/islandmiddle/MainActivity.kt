/*
 * Lets the single activity draw edge to edge and hosts the whole Compose UI through
 * IslandMiddleApp.
 */
package com.cynevel.islandmiddle

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent { IslandMiddleApp() }
    }
}
