/*
 * Decodes the bundled asset renrevik_texts.json into RenrevikTexts with the default Json settings,
 * closing the stream afterwards.
 */
package renrevik.resource.text

import android.content.Context
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream

fun Context.generateRenrevikTexts(): RenrevikTexts =
    assets.open("renrevik_texts.json").use { Json.decodeFromStream<RenrevikTexts>(it) }
