/*
 * Passes value, range and modifier straight to the Material 3 Slider. The caller holds the value
 * and must store what onValueChange reports, or the thumb won't move.
 */
package renrevik.common.basic.widget

import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun RenrevikSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    modifier: Modifier = Modifier,
) {
    Slider(
        value = value,
        onValueChange = onValueChange,
        valueRange = valueRange,
        modifier = modifier,
    )
}
