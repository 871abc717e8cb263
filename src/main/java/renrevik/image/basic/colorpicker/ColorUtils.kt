package renrevik.image.basic.colorpicker

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalDensity

/**
 * Animates the corner radius towards that of [shape], so a swatch turns smoothly between the
 * circle and the rounded square. Corners are read in dp (the top-start corner stands for all four).
 */
@Composable
fun animateShape(shape: RoundedCornerShape): Shape {
    val density = LocalDensity.current
    val target = with(density) { shape.topStart.toPx(Size.Zero, density).toDp() }
    val radius by animateDpAsState(
        targetValue = target,
        animationSpec = tween(400),
        label = "shape",
    )
    return RoundedCornerShape(radius)
}

/**
 * A contrasting tint for an icon drawn on this colour: white on a dark colour, black on a light
 * one. [alpha] picks the tint's alpha from whether this colour is dark.
 */
inline fun Color.inverse(alpha: (isDark: Boolean) -> Float): Color {
    val isDark = luminance() < 0.5f
    return (if (isDark) Color.White else Color.Black).copy(alpha = alpha(isDark))
}
