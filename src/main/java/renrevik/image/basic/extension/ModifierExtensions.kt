package renrevik.image.basic.extension

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Draws a grey and white checkerboard, the usual sign that the colour above it is transparent.
 */
fun Modifier.withTransparentBackground(): Modifier = drawBehind {
    val cell = 6.dp.toPx()
    drawRect(Color.White)
    val columns = (size.width / cell).toInt() + 1
    val rows = (size.height / cell).toInt() + 1
    for (row in 0 until rows) {
        for (column in 0 until columns) {
            // Cells alternate along each row and column.
            if ((row + column) % 2 == 0) {
                drawRect(
                    color = Color.LightGray,
                    topLeft = Offset(column * cell, row * cell),
                    size = Size(cell, cell),
                )
            }
        }
    }
}
