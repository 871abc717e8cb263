package renrevik.idol.barrage

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.material3.IconButton

// Clear button shown only while the input text is not blank.
internal class InputTextAnimatedContent(
    private val text: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Whitespace-only text counts as blank, so no clear button is shown for it.
        BarrageAnimatedVisibility(
            visible = text.value.isNotBlank(),
        ) {
            // Also disabled once the text is blank, so the button takes no taps while it is still
            // on screen.
            IconButton(
                onClick = {
                    text.value = ""
                },
                enabled = text.value.isNotBlank(),
                content = ComposableSingletonsBarrageScreenKt.`lambda$-901985407`
            )
        }
    }
}
