/*
 * A bottom sheet that keeps its own working colour, seeded from the argument. It shows that colour
 * over a checkerboard and lets four sliders change its red, green, blue and alpha channels. Each
 * slider copies its new value into the working colour and then reports the whole colour. The sheet
 * is always shown while composed, so the caller closes it by no longer composing it once onDismiss
 * fires.
 */
package renrevik.image.basic.colorpicker

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import renrevik.common.basic.widget.RenrevikBottomSheet
import renrevik.image.basic.extension.withTransparentBackground

/**
 * A bottom sheet to pick any colour, starting at [color]: one slider per channel (R, G, B, A) and a
 * preview. Every move calls [onValueChange]; closing the sheet calls [onDismiss].
 */
@Composable
fun ColorPickerSheet(
    color: Color,
    onValueChange: (Color) -> Unit,
    onDismiss: () -> Unit,
) {
    // remember has no key, so the colour is seeded only once, and later changes to `color` from
    // the caller are ignored while the sheet stays composed.
    var current by remember { mutableStateOf(color) }
    // Visibility is fixed to true, so any request to change it is treated as a dismissal.
    RenrevikBottomSheet(
        visible = true,
        onVisibleChange = { onDismiss() },
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The checkerboard shows through a translucent pick.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .withTransparentBackground()
                    .background(current)
            )
            // The working colour is updated before the call, so onValueChange gets the colour with
            // this move applied. For example, dragging R to 0.5 on opaque black reports red 0.5,
            // green 0, blue 0, alpha 1.
            ColorChannelSlider("R", current.red) { current = current.copy(red = it); onValueChange(current) }
            ColorChannelSlider("G", current.green) { current = current.copy(green = it); onValueChange(current) }
            ColorChannelSlider("B", current.blue) { current = current.copy(blue = it); onValueChange(current) }
            ColorChannelSlider("A", current.alpha) { current = current.copy(alpha = it); onValueChange(current) }
        }
    }
}

/**
 * One labelled slider: the label takes 24 dp and the slider gets the rest of the row through
 * weight.
 */
@Composable
private fun ColorChannelSlider(
    channel: String,
    value: Float,
    onValueChange: (Float) -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text = channel, modifier = Modifier.width(24.dp))
        // The default range of 0 to 1 matches the range of a Color channel, and the channel letter
        // as content description tells the four sliders apart.
        Slider(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .weight(1f)
                .semantics { contentDescription = channel },
        )
    }
}
