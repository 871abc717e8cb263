/*
 * Renders an account icon button that calls the supplied navigateToMine callback when tapped. It
 * is typed as AnimatedVisibilityScope content so it can be placed inside an animated visibility
 * block.
 */
package renrevik.idol.barrage

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class NavigateToMineIcon(
    private val navigateToMine: () -> Unit
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) = IconButton(
        onClick = navigateToMine,
        content = { Icon(imageVector = Icons.Outlined.AccountCircle, contentDescription = "mine") }
    )
}
