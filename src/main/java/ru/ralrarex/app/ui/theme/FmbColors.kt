package ru.ralrarex.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Color design tokens. Cards and surfaces are flat.
 */
object FmbColors {
    val Bg = Color(0xFF050507)
    val Panel = Color(0xFF0B0B0F)
    val Panel2 = Color(0xFF08080C)
    val Panel3 = Color(0xFF101017)
    val Border = Color(0xFF1F1F2A)
    val BorderStrong = Color(0xFF2A2A35)
    val BorderHover = Color(0xFF3A2A55)
    val Text = Color(0xFFE6E6EE)
    val Muted = Color(0xFF8F8F9A)
    val Dim = Color(0xFF7B7B8A)
    val Accent = Color(0xFFB77EFF)
    val AccentStrong = Color(0xFF7C3AED)
    /**
     * Alpha 0x1A is 26 of 255, about 10% opacity, so this tints Accent over whatever panel lies
     * beneath it.
     */
    val AccentSoft = Color(0x1AB77EFF)
    val Gold = Color(0xFFFFC447)
    val Green = Color(0xFF3DDC97)
    val Red = Color(0xFFFF5C5C)

    // Экраны читают токены в lowerCamel; это те же цвета.
    val bg get() = Bg
    val panel get() = Panel
    val panel2 get() = Panel2
    val border get() = Border
    val borderStrong get() = BorderStrong
    val borderHover get() = BorderHover
    val text get() = Text
    val muted get() = Muted
    val dim get() = Dim
    val accent get() = Accent
    val accentSoft get() = AccentSoft
    val gold get() = Gold
    val green get() = Green
    val red get() = Red
    val textMuted get() = Muted
    val textDim get() = Dim
    val muted2 get() = Dim
    val danger get() = Red
    val kill get() = Red
    val blue = Color(0xFF5CA8FF)
}
