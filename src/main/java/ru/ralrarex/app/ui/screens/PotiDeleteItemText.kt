/*
 * Shows the red 14 sp label "Удалить плейлист" (delete playlist), matching the red delete icon's
 * tint.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import ru.ralrarex.app.ui.theme.FmbColors

internal object PotiDeleteItemText {
    @Composable
    operator fun invoke() {
        Text(text = "Удалить плейлист", color = FmbColors.red, fontSize = 14.sp)
    }
}
