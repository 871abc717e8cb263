package renrevik.resource.text

import kotlinx.serialization.Serializable

/**
 * The ready texts of the asset renrevik_texts.json, grouped by type (one tab per type).
 */
@Serializable
data class RenrevikTexts(val data: List<TextType>) {
    @Serializable
    data class TextType(val type: String, val texts: List<String>)
}
