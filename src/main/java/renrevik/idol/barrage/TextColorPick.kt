/*
 * Applies a picked color to the text by replacing textStatus with a copy that holds the new color.
 */
package renrevik.idol.barrage

import androidx.compose.ui.graphics.Color
import renrevik.idol.barrage.state.BarrageState

internal class TextColorPick(
    private val state: BarrageState
) : (Color) -> Unit {
    override fun invoke(color: Color) {
        state.textStatus = state.textStatus.copy(color = color)
    }
}
