/*
 * Stand-in for the miuix icons the app uses (top.yukonga.miuix.kmp.icon.extended), which are not
 * served: plain 24 x 24 vector shapes drawn here (a house, an "i" in a circle, a circular arrow),
 * each built once. Icon tints them.
 */
package top.yukonga.miuix.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.icon.MiuixIcons

// One 2-unit-wide black stroke; Icon's tint recolours it.
private fun strokeIcon(name: String, pathBuilder: PathBuilder.() -> Unit): ImageVector =
    ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
        .path(stroke = SolidColor(Color.Black), strokeLineWidth = 2f, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round, pathBuilder = pathBuilder)
        .build()

private val home by lazy {
    strokeIcon("Home") {
        moveTo(3f, 11f); lineTo(12f, 3.5f); lineTo(21f, 11f)
        moveTo(5.5f, 9.5f); lineTo(5.5f, 20f); lineTo(18.5f, 20f); lineTo(18.5f, 9.5f)
        moveTo(10f, 20f); lineTo(10f, 14.5f); lineTo(14f, 14.5f); lineTo(14f, 20f)
    }
}

private val info by lazy {
    strokeIcon("Info") {
        moveTo(12f, 3f); arcTo(9f, 9f, 0f, false, true, 12f, 21f); arcTo(9f, 9f, 0f, false, true, 12f, 3f); close()
        moveTo(12f, 11f); lineTo(12f, 16.5f)
        moveTo(12f, 7.5f); lineTo(12f, 7.6f)
    }
}

private val refresh by lazy {
    strokeIcon("Refresh") {
        moveTo(19f, 12f); arcTo(7f, 7f, 0f, true, true, 16.95f, 7.05f)
        moveTo(17.5f, 3f); lineTo(17.5f, 7.5f); lineTo(13f, 7.5f)
    }
}

val MiuixIcons.Home: ImageVector get() = home
val MiuixIcons.Info: ImageVector get() = info
val MiuixIcons.Refresh: ImageVector get() = refresh
