/*
 * Defines a row-scoped composable showing the upper-case label ОТМЕНА ("cancel") in the theme's
 * muted color.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.theme.FmbColors

internal val MarketCancelCapsLabel: @Composable (RowScope) -> Unit = { Text("ОТМЕНА", color = FmbColors.muted) }
