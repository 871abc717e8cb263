/*
 * Shows content turned a quarter turn: the content is measured with width and height swapped,
 * centred, and then drawn rotated 90 degrees.
 */
package renrevik.idol.barrage.widgets

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints

@Composable
fun OrientedContentLayout(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    SubcomposeLayout(modifier = modifier) { constraints ->
        val screenWidthPx = if (constraints.hasBoundedWidth) constraints.maxWidth else 0
        val screenHeightPx = if (constraints.hasBoundedHeight) constraints.maxHeight else 0

        val measurables = subcompose(Unit) { content() }

        // 内容会旋转 90 度，因此测量时宽高互换
        val placeable = measurables.firstOrNull()?.measure(
            Constraints.fixed(
                width = screenHeightPx,
                height = screenWidthPx
            )
        )

        layout(screenWidthPx, screenHeightPx) {
            // For a 1080×1920 area, the content is 1920×1080 and is placed at (-420, 420).
            // Rotating it 90 degrees about its centre, the layer default, makes it fill the area
            // exactly.
            placeable?.placeRelativeWithLayer(
                x = (screenWidthPx - placeable.width) / 2,
                y = (screenHeightPx - placeable.height) / 2,
            ) {
                rotationZ = 90f
            }
        }
    }
}
