/*
 * Pairs a display name with the Compose FontFamily it labels.
 */
package renrevik.resource.text

import androidx.compose.ui.text.font.FontFamily

data class RenrevikFontFamily(
    val name: String,
    val font: FontFamily,
)
