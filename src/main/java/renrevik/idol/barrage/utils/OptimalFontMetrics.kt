/*
 * Pairs a font size with its measured text pixel dimensions.
 */
package renrevik.idol.barrage.utils

import androidx.compose.ui.unit.TextUnit

data class OptimalFontMetrics(
    val fontSize: TextUnit,
    val textWidthPx: Float,
    val textHeightPx: Float
)
