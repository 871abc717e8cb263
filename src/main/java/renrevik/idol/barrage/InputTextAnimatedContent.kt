/*
 * Shows a clear button beside a text input that empties the shared MutableState when tapped. The
 * button appears and disappears through BarrageAnimatedVisibility as the text changes.
 */
package renrevik.idol.barrage

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.material3.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon

// Clear button shown only while the input text is not blank.
internal class InputTextAnimatedContent(
    private val text: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        BarrageAnimatedVisibility(
            visible = text.value.isNotBlank(),
        ) {
            // Setting the value to an empty string makes isNotBlank false, which hides the button
            // and also disables it, so further taps are ignored while it goes away.
            IconButton(
                onClick = {
                    text.value = ""
                },
                enabled = text.value.isNotBlank(),
                content = { Icon(imageVector = Icons.Default.Clear, contentDescription = "clear") }
            )
        }
    }
}
