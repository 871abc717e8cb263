/*
 * Holds the text, size, color and font for the barrage, with defaults, and builds a Compose
 * TextStyle from them.
 */
package renrevik.idol.barrage.state

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import renrevik.resource.text.RenrevikFontFamily

data class BarrageTextStatus(
    val text: String = BarrageDefaultText,
    val fontSize: TextUnit = 300.sp,
    val color: Color = Color.Green,
    val fontFamily: RenrevikFontFamily = BarrageFontFamilyList.first(),

    ) {
    /**
     * Built anew on each read, so it always matches the current fields and needs no separate
     * update.
     */
    val textStyle: TextStyle
        get() = TextStyle(
            color = color,
            fontSize = fontSize,
            fontFamily = fontFamily.font,
        )
}
