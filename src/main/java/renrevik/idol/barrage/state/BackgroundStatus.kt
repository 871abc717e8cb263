/*
 * Sealed choice of barrage background: a video file path or a solid color, black by default.
 */
package renrevik.idol.barrage.state

import androidx.compose.ui.graphics.Color

sealed interface BackgroundStatus {
    data class Video(val path: String) : BackgroundStatus
    data class SolidColor(val color: Color = Color.Black) : BackgroundStatus
}
