package renrevik.resource.text

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The icons the text picker's buttons show.
 */
object Icon {
    val close: ImageVector get() = Icons.Rounded.Close
    val check: ImageVector get() = Icons.Rounded.Check
}

/**
 * A Material 3 icon tinted with the current content colour; its button carries the meaning.
 */
@Composable
fun M3Icon(imageVector: ImageVector) {
    androidx.compose.material3.Icon(imageVector = imageVector, contentDescription = null)
}
