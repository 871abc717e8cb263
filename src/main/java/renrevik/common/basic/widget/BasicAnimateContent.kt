package renrevik.common.basic.widget

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable

/**
 * Cross-fades between the contents of successive target states; [title] labels the animation.
 */
@Composable
fun <S> BasicAnimateContent(
    targetState: S,
    title: String,
    content: @Composable AnimatedContentScope.(S) -> Unit,
) {
    AnimatedContent(
        targetState = targetState,
        label = title,
        content = content,
    )
}
