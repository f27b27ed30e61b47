/*
 * Builds the app's Material 3 theme from fixed tokens: two font families feed a typography set,
 * FmbColors tokens feed a dark color scheme, and every shape size gets square corners. FmbTheme
 * hands these three objects to MaterialTheme, so only composables inside its content lambda read
 * them through MaterialTheme.colorScheme, typography and shapes. Code that reads FmbColors
 * directly gets the same values whether or not it sits inside the theme.
 */
package ru.ralrarex.app.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.ralrarex.app.R

/**
 * All four weights name the same font resource, so a request for Normal, Medium, SemiBold or Bold
 * loads that one file. Any visible difference between these weights must come from the file
 * itself.
 */
val InterFamily = FontFamily(
    Font(R.font.inter_latin_ext, FontWeight.Normal),
    Font(R.font.inter_latin_ext, FontWeight.Medium),
    Font(R.font.inter_latin_ext, FontWeight.SemiBold),
    Font(R.font.inter_latin_ext, FontWeight.Bold),
)

/**
 * Only Normal and Bold are declared here, and every mono style below asks for one of those two
 * weights, so no style depends on matching a weight this family lacks.
 */
val spaceMonoFamily = FontFamily(
    Font(R.font.spacemono_regular, FontWeight.Normal),
    Font(R.font.spacemono_bold, FontWeight.Bold),
)

/**
 * Space Mono covers display, headline, title and label roles, while Inter is used only for the
 * three body roles. Roles left out, such as displayMedium and displaySmall, keep the Material
 * defaults. For example, bodyMedium uses 13 sp text on a 19 sp line, about 1.46 times the font
 * size.
 */
val FmbTypography = Typography(
    // Mono, 38 sp, tight tracking
    displayLarge = TextStyle(
        fontFamily = spaceMonoFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 38.sp,
        letterSpacing = (-1).sp,
        lineHeight = 44.sp,
    ),
    // Mono, 28 sp
    headlineLarge = TextStyle(
        fontFamily = spaceMonoFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 28.sp,
        letterSpacing = (-0.5).sp,
        lineHeight = 34.sp,
    ),
    headlineMedium = TextStyle(
        fontFamily = spaceMonoFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 22.sp,
        lineHeight = 28.sp,
    ),
    headlineSmall = TextStyle(
        fontFamily = spaceMonoFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 18.sp,
        lineHeight = 24.sp,
    ),
    titleLarge = TextStyle(
        fontFamily = spaceMonoFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 16.sp,
        lineHeight = 22.sp,
    ),
    titleMedium = TextStyle(
        fontFamily = spaceMonoFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 13.sp,
        letterSpacing = 0.5.sp,
        lineHeight = 18.sp,
    ),
    titleSmall = TextStyle(
        fontFamily = spaceMonoFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 11.sp,
        letterSpacing = 0.6.sp,
        lineHeight = 15.sp,
    ),
    // Inter body text
    bodyLarge = TextStyle(
        fontFamily = InterFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 15.sp,
        lineHeight = 22.sp,
    ),
    bodyMedium = TextStyle(
        fontFamily = InterFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 13.sp,
        lineHeight = 19.sp,
    ),
    bodySmall = TextStyle(
        fontFamily = InterFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 12.sp,
        lineHeight = 17.sp,
    ),
    // Mono labels
    labelLarge = TextStyle(
        fontFamily = spaceMonoFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 11.sp,
        letterSpacing = 0.8.sp,
        lineHeight = 15.sp,
    ),
    labelMedium = TextStyle(
        fontFamily = spaceMonoFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 10.sp,
        letterSpacing = 0.6.sp,
        lineHeight = 14.sp,
    ),
    labelSmall = TextStyle(
        fontFamily = spaceMonoFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 9.sp,
        letterSpacing = 0.5.sp,
        lineHeight = 12.sp,
    ),
)

/**
 * Roles not set here keep the library's dark defaults. onPrimary is the near-black panel2, so
 * content on accent-filled components is dark. primaryContainer is accentSoft at about 10%
 * opacity, so a container drawn in it shows the surface beneath it with a faint accent tint.
 */
private val FmbColorScheme = darkColorScheme(
    primary = FmbColors.accent,
    onPrimary = FmbColors.panel2,
    primaryContainer = FmbColors.accentSoft,
    onPrimaryContainer = FmbColors.text,
    secondary = FmbColors.accentStrong,
    onSecondary = FmbColors.text,
    background = FmbColors.bg,
    onBackground = FmbColors.text,
    surface = FmbColors.panel,
    onSurface = FmbColors.text,
    surfaceVariant = FmbColors.panel2,
    onSurfaceVariant = FmbColors.muted,
    outline = FmbColors.border,
    outlineVariant = FmbColors.borderStrong,
    error = FmbColors.red,
    onError = Color.White,
)

// Flat and angular: zero corner radius everywhere.
private val FmbShapes = Shapes(
    extraSmall = RoundedCornerShape(0.dp),
    small = RoundedCornerShape(0.dp),
    medium = RoundedCornerShape(0.dp),
    large = RoundedCornerShape(0.dp),
    extraLarge = RoundedCornerShape(0.dp),
)

/**
 * This function must wrap the screen tree, because composables outside it read default Material
 * values instead of these.
 */
@Composable
fun FmbTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = FmbColorScheme,
        shapes = FmbShapes,
        typography = FmbTypography,
        content = content,
    )
}
