/*
 * Builds a dark-only Material 3 color scheme on a pure black background and applies it, with the
 * app typography, to whatever content is wrapped. There is no light scheme and no check of the
 * system setting, so every screen under RenrevikTheme gets these same colors through
 * MaterialTheme.colorScheme.
 */
package com.ralraro.barrage.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Each role pairs a tone with an 'on' color for text and icons drawn over it, and the container
 * tones are deeper variants for filled elements.
 */
private val PureBlackPrimary = Color(0xFF70A5D9)
private val OnPureBlackPrimary = Color(0xFF002B49)
private val PureBlackPrimaryContainer = Color(0xFF2C4A6E)
private val OnPureBlackPrimaryContainer = Color(0xFFD4E3FF)

private val PureBlackSecondary = Color(0xFFC6B9DC)
private val OnPureBlackSecondary = Color(0xFF3E2D4F)
private val PureBlackSecondaryContainer = Color(0xFF4F4261)
private val OnPureBlackSecondaryContainer = Color(0xFFE9D6FF)

private val PureBlackTertiary = Color(0xFFA5D6C6)
private val OnPureBlackTertiary = Color(0xFF1E4E40)
private val PureBlackTertiaryContainer = Color(0xFF326150)
private val OnPureBlackTertiaryContainer = Color(0xFFC1F2E2)

private val PureBlackError = Color(0xFFFFB4AB)
private val OnPureBlackError = Color(0xFF690005)
private val PureBlackErrorContainer = Color(0xFF93000A)
private val OnPureBlackErrorContainer = Color(0xFFFFDAD6)

/**
 * The background is pure black, while surface and surface variant step up to 0x121212 and
 * 0x212121, so raised elements stay distinct from the backdrop.
 */
private val PureBlackBackground = Color.Black
private val OnPureBlackBackground = Color(0xFFE6E6E6)
private val PureBlackSurface = Color(0xFF121212)
private val OnPureBlackSurface = Color(0xFFE6E6E6)
private val PureBlackSurfaceVariant = Color(0xFF212121)
private val OnPureBlackSurfaceVariant = Color(0xFFCCCCCC)
private val PureBlackOutline = Color(0xFF949494)
private val PureBlackOutlineVariant = Color(0xFF424242)
/**
 * Alpha 0x99 is 153 of 255, about 60 percent opaque black, which dims content behind modal layers.
 */
private val PureBlackScrim = Color(0x99000000)
private val PureBlackInverseSurface = Color(0xFFE6E6E6)
private val PureBlackInverseOnSurface = Color(0xFF121212)
/**
 * Inverse primary is a deeper blue for primary-colored accents placed on the light inverse
 * surface.
 */
private val PureBlackInversePrimary = Color(0xFF3A7BD5)

/**
 * Roles not passed here keep darkColorScheme's default values.
 */
private val AppDarkOnlyColorScheme =
    darkColorScheme(
        primary = PureBlackPrimary,
        onPrimary = OnPureBlackPrimary,
        primaryContainer = PureBlackPrimaryContainer,
        onPrimaryContainer = OnPureBlackPrimaryContainer,
        inversePrimary = PureBlackInversePrimary,
        secondary = PureBlackSecondary,
        onSecondary = OnPureBlackSecondary,
        secondaryContainer = PureBlackSecondaryContainer,
        onSecondaryContainer = OnPureBlackSecondaryContainer,
        tertiary = PureBlackTertiary,
        onTertiary = OnPureBlackTertiary,
        tertiaryContainer = PureBlackTertiaryContainer,
        onTertiaryContainer = OnPureBlackTertiaryContainer,
        background = PureBlackBackground,
        onBackground = OnPureBlackBackground,
        surface = PureBlackSurface,
        onSurface = OnPureBlackSurface,
        surfaceVariant = PureBlackSurfaceVariant,
        onSurfaceVariant = OnPureBlackSurfaceVariant,
        inverseSurface = PureBlackInverseSurface,
        inverseOnSurface = PureBlackInverseOnSurface,
        error = PureBlackError,
        onError = OnPureBlackError,
        errorContainer = PureBlackErrorContainer,
        onErrorContainer = OnPureBlackErrorContainer,
        outline = PureBlackOutline,
        outlineVariant = PureBlackOutlineVariant,
        scrim = PureBlackScrim
    )

@Composable
fun RenrevikTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = AppDarkOnlyColorScheme,
        typography = Typography,
        content = content
    )
}
