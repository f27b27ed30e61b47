/*
 * Shows the caption "Название" (title) in the dim theme colour with the default text style.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.theme.FmbColors

internal object PotiTitleFieldLabel {
    @Composable
    operator fun invoke() {
        Text(text = "Название", color = FmbColors.dim)
    }
}
