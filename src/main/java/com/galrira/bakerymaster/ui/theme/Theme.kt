/*
 * Builds Material 3 colour schemes from the palette constants and wraps composable content in
 * MaterialTheme. Screens placed inside BakeryMasterTheme read MaterialTheme.colorScheme and get
 * LightColorScheme whatever arguments are passed, with text styles from the shared Typography
 * value.
 */
package com.galrira.bakerymaster.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val DarkColorScheme = darkColorScheme(
    primary           = BrandCyan,
    onPrimary         = Color.White,
    secondary         = BrandAmber,
    onSecondary       = Color.White,
    tertiary          = BrandBlueDark,
    background        = Color(0xFF0F172A),
    onBackground      = Color(0xFFF8FAFC),
    surface           = Color(0xFF1E293B),
    onSurface         = Color(0xFFF8FAFC),
)

/**
 * All surfaceContainer roles are white except surfaceContainerLow, which uses AppBackground. Roles
 * not listed here keep the lightColorScheme defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary           = BrandBlue,
    onPrimary         = TextOnBrand,
    secondary         = BrandAmber,
    onSecondary       = TextOnBrand,
    tertiary          = BrandBlueDark,
    onTertiary        = TextOnBrand,
    background        = AppBackground,
    onBackground      = TextPrimary,
    surface           = Color.White,
    onSurface         = TextPrimary,
    surfaceVariant    = neutralSurface,
    onSurfaceVariant  = TextSecondary,
    surfaceContainer  = Color.White,
    surfaceContainerHigh = Color.White,
    surfaceContainerHighest = Color.White,
    surfaceContainerLow = AppBackground,
    surfaceContainerLowest = Color.White,
)

/**
 * Takes the content lambda last, so callers can use trailing-lambda syntax, and every composable
 * inside it sees the scheme and typography set here.
 */
@Composable
fun BakeryMasterTheme(
    darkTheme: Boolean = false,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit,
) {
    // The light scheme is always applied; darkTheme and dynamicColor are not used.
    MaterialTheme(
        colorScheme = LightColorScheme,
        typography  = Typography,
        content     = content,
    )
}
