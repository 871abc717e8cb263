/*
 * Renders a horizontal, scrollable strip of color swatches. It starts with a palette button that
 * opens a color picker sheet, followed by one swatch per entry of the list. Which swatch is
 * selected is worked out on each composition rather than stored: a preset counts as selected only
 * when it equals the passed color and no custom color has been picked from the sheet. Two
 * remembered states link the parts: customColor holds the last sheet pick and puts the palette
 * button into its selected look, and openColorPickerSheet decides whether the sheet is composed.
 * Both paths report the choice through onValueChange.
 */
package renrevik.image.basic.colorpicker

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.rounded.DoneAll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import renrevik.image.basic.extension.withTransparentBackground

/**
 * Built on first access, then reused. It holds 24 entries, and every one has an alpha byte of FF,
 * so the transparent-background branch below never fires for the default list.
 */
val DefaultsColorList by lazy {
    listOf(
        Color(0xFFF8130D),
        Color(0xFFB8070D),
        Color(0xFF7A000B),
        Color(0xFF8A3A00),
        Color(0xFFFF7900),
        Color(0xFFFCF721),
        Color(0xFFF8DF09),
        Color(0xFFC0DC18),
        Color(0xFF88DD20),
        Color(0xFF07DDC3),
        Color(0xFF01A0A3),
        Color(0xFF59CBF0),
        Color(0xFF005FFF),
        Color(0xFFFA64E1),
        Color(0xFFFC50A6),
        Color(0xFFD7036A),
        Color(0xFFDB94FE),
        Color(0xFFB035F8),
        Color(0xFF7B2BEC),
        Color(0xFF022B6D),
        Color(0xFFFFFFFF),
        Color(0xFF768484),
        Color(0xFF333333),
        Color(0xFF000000),
    )
}

/**
 * A null color means no preset is highlighted. Opening the sheet then seeds it with list.first(),
 * so the list must be non-empty by then, or first() throws NoSuchElementException.
 */
@Composable
fun ColorPickerRow(
    modifier: Modifier = Modifier,
    color: Color? = null,
    onValueChange: (Color) -> Unit,
    list: List<Color> = DefaultsColorList,
) {
    val itemSize = 42.dp
    // Lives only inside this composable, not in the caller's color, and is non-null only after a
    // pick from the sheet.
    val customColor = remember { mutableStateOf<Color?>(null) }
    val openColorPickerSheet = remember { mutableStateOf(false) }
    LazyRow(
        modifier = modifier.height(64.dp),
        contentPadding = PaddingValues(
            horizontal = 16.dp,
        ),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        item {
            // Falls back to the theme's primary color until a custom color has been picked.
            val currentColor = customColor.value ?: MaterialTheme.colorScheme.primary
            val isCustom = customColor.value != null
            // The selected look is an 8dp rounded square scaled to 0.7 and turned 45°; the
            // unselected look is a circle, because the corner radius is half of the 42dp item.
            // Every change animates over 400 ms.
            val shape = animateShape(
                if (isCustom) RoundedCornerShape(8.dp) else RoundedCornerShape(itemSize / 2)
            )
            val scale by animateFloatAsState(
                targetValue = if (isCustom) 0.7f else 1f,
                animationSpec = tween(400),
                label = "scale",
            )
            val rotate by animateFloatAsState(
                targetValue = if (isCustom) 45f else 0f,
                animationSpec = tween(400),
                label = "rotate",
            )
            Box(
                modifier = Modifier
                    .size(itemSize)
                    .aspectRatio(1f)
                    .scale(scale)
                    .rotate(rotate)
                    .background(currentColor, shape = shape)
                    .clip(shape)
                    .clickable { openColorPickerSheet.value = true },
                contentAlignment = Alignment.Center,
            ) {
                // Counter-rotates by -45° so the icon stays upright inside the tilted square.
                val iconRotate by animateFloatAsState(
                    targetValue = if (isCustom) -45f else 0f,
                    animationSpec = tween(400),
                    label = "iconRotate",
                )
                Icon(
                    modifier = Modifier
                        .size(32.dp)
                        .background(currentColor.copy(alpha = 1f), shape)
                        .padding(4.dp)
                        .rotate(iconRotate),
                    imageVector = Icons.Filled.Palette, contentDescription = null,
                    tint = currentColor.inverse { if (it) 0.8f else 0.5f },
                )
            }
        }
        // With no key, items are identified by position, so animation state follows the index and
        // not the color.
        items(list.size, key = null) { index ->
            val value = list[index]
            // Example: with color equal to the third preset and customColor null, only that swatch
            // is selected. After a sheet pick, no preset is highlighted, even one equal to the
            // picked color. Duplicate entries equal to color would both highlight.
            val isSelected = color == value && customColor.value == null
            val shape = animateShape(
                if (isSelected) RoundedCornerShape(8.dp) else RoundedCornerShape(itemSize / 2)
            )
            val scale by animateFloatAsState(
                targetValue = if (isSelected) 0.7f else 1f,
                animationSpec = tween(400),
                label = "scale",
            )
            val rotate by animateFloatAsState(
                targetValue = if (isSelected) 45f else 0f,
                animationSpec = tween(400),
                label = "rotate",
            )
            Box(
                modifier = Modifier
                    .size(itemSize)
                    .aspectRatio(1f)
                    .scale(scale)
                    .rotate(rotate)
                    .background(value, shape = shape)
                    .clip(shape)
                    .clickable {
                        // The choice is reported first, then customColor is cleared, which hands
                        // selection back to the presets and returns the palette button to its
                        // circle.
                        onValueChange(value)
                        customColor.value = null
                    }
                    .then(if (value.alpha == 0f) Modifier.withTransparentBackground() else Modifier),
                contentAlignment = Alignment.Center,
            ) {
                val iconRotate by animateFloatAsState(
                    targetValue = if (isSelected) -45f else 0f,
                    animationSpec = tween(400),
                    label = "rotate",
                )
                // The check icon appears and disappears with an animation as isSelected changes.
                androidx.compose.animation.AnimatedVisibility(visible = isSelected) {
                    Icon(
                        modifier = Modifier
                            .size(24.dp)
                            .rotate(iconRotate),
                        imageVector = Icons.Rounded.DoneAll, contentDescription = null,
                        tint = value.inverse { if (it) 0.8f else 0.5f },
                    )
                }
            }
        }
    }
    // A sheet pick reports the color and stores it as customColor, which deselects every preset.
    // Dismissing only closes the sheet and leaves the last pick in place.
    if (openColorPickerSheet.value) {
        ColorPickerSheet(
            color = color ?: list.first(),
            onValueChange = {
                onValueChange(it)
                customColor.value = it
            },
            onDismiss = {
                openColorPickerSheet.value = false
            }
        )
    }
}
