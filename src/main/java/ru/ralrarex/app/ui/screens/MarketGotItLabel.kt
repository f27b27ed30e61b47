/*
 * Defines a row-scoped composable showing the upper-case label ПОНЯТНО ("got it") in the theme
 * accent color.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.theme.FmbColors

internal val MarketGotItLabel: @Composable (RowScope) -> Unit = { Text("ПОНЯТНО", color = FmbColors.accent) }
