/*
 * Scrolls one line of barrage text from right to left in an endless loop. A coroutine runs once
 * per frame and lowers a horizontal offset by a step. The step comes from the average character
 * width and the state's speed, and the text is drawn at that offset.
 */
package renrevik.idol.barrage

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt
import renrevik.idol.barrage.state.BarrageDefaultText
import renrevik.idol.barrage.state.BarrageState
import renrevik.idol.barrage.widgets.OrientedContentLayout

@Composable
fun BarrageTextBox(
    state: BarrageState,
    modifier: Modifier
) {
    OrientedContentLayout(modifier = modifier) {
        // The disabled horizontal scroll lets the text be wider than the box, but the user cannot
        // drag it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .horizontalScroll(
                    state = rememberScrollState(),
                    enabled = false
                ),
            contentAlignment = Alignment.CenterStart
        ) {
            // Starts at the box width, so the text begins just past the right edge.
            val offsetX = remember { mutableFloatStateOf(state.sizeStatus.boxWidth) }
            val textWidthRatio = remember {
                // Step per unit of speed: average character width times 1.5. For example, a width
                // of 300 over 10 characters gives 45.
                derivedStateOf { state.sizeStatus.textWidth / state.textStatus.text.length * 1.5f }
            }
            val (textWidth, boxWidth) = state.sizeStatus
            val ratio by textWidthRatio
            // When any key changes, the loop is cancelled and restarts from the right edge.
            LaunchedEffect(boxWidth, textWidth, ratio) {
                // Moves the text from the right edge to the left until it has fully left, then starts over
                offsetX.floatValue = boxWidth
                while (true) {
                    withFrameMillis { }
                    // With a ratio of 45 and a speed of 0.1, the text moves 4.5 pixels per frame.
                    // Speed is read on every frame.
                    val next = offsetX.floatValue - textWidthRatio.value * state.speed
                    // Wraps only after the text's right end has passed the left edge.
                    offsetX.floatValue = if (next < -textWidth) boxWidth else next
                }
            }

            val text = state.textStatus.text.let { text ->
                if (text.isBlank()) BarrageDefaultText
                else text
            }
            val textStyle = state.textStatus.textStyle
            // The offset lambda reads the position at placement, so each frame's move needs no
            // recomposition.
            Text(
                text = text,
                modifier = Modifier.offset { IntOffset(offsetX.floatValue.roundToInt(), 0) },
                maxLines = 1,
                style = textStyle
            )
        }
    }
}
