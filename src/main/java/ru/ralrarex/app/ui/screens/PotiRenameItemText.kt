/*
 * Shows the 14 sp label "Переименовать" (rename) in the main text colour, the same size as the
 * delete label.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import ru.ralrarex.app.ui.theme.FmbColors

internal object PotiRenameItemText {
    @Composable
    operator fun invoke() {
        Text(text = "Переименовать", color = FmbColors.text, fontSize = 14.sp)
    }
}
