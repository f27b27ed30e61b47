package ru.ralrarex.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Color design tokens. Cards and surfaces are flat.
 */
object FmbColors {
    val bg = Color(0xFF050507)
    val panel = Color(0xFF0B0B0F)
    val panel2 = Color(0xFF08080C)
    val panel3 = Color(0xFF101017)
    val border = Color(0xFF1F1F2A)
    val borderStrong = Color(0xFF2A2A35)
    val borderHover = Color(0xFF3A2A55)
    val text = Color(0xFFE6E6EE)
    val muted = Color(0xFF8F8F9A)
    val dim = Color(0xFF7B7B8A)
    val accent = Color(0xFFB77EFF)
    val accentStrong = Color(0xFF7C3AED)
    /**
     * Alpha 0x1A is 26 of 255, about 10% opacity, so this tints accent over whatever panel lies
     * beneath it.
     */
    val accentSoft = Color(0x1AB77EFF)
    val gold = Color(0xFFFFC447)
    val green = Color(0xFF3DDC97)
    val red = Color(0xFFFF5C5C)

    // Имена без пары среди токенов выше, которые тоже читают экраны.
    val textMuted get() = muted
    val textDim get() = dim
    val muted2 get() = dim
    val danger get() = red
    val kill get() = red
    val blue = Color(0xFF5CA8FF)
}
