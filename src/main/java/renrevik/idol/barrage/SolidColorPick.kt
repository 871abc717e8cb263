/*
 * Converts a picked color into a solid-color background choice and forwards it to the supplied
 * callback.
 */
package renrevik.idol.barrage

import androidx.compose.ui.graphics.Color
import renrevik.idol.barrage.state.BackgroundStatus

internal class SolidColorPick(
    private val onBackgroundPick: (BackgroundStatus) -> Unit
) : (Color) -> Unit {
    override fun invoke(color: Color) {
        onBackgroundPick(BackgroundStatus.SolidColor(color))
    }
}
