/*
 * Shows the question "Удалить плейлист?" (delete playlist?) as 16 sp text in the theme's main text
 * colour.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import ru.ralrarex.app.ui.theme.FmbColors

internal object PotiDeleteDialogTitle {
    @Composable
    operator fun invoke() {
        Text(text = "Удалить плейлист?", color = FmbColors.text, fontSize = 16.sp)
    }
}
