/*
 * Shows the save button label in the accent color, switching to a progress text while busy is set.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.ralrarex.app.ui.theme.FmbColors

@Composable
internal fun RowScope.ChangePasswordSaveLabel(busy: MutableState<Boolean>) {
    Text(
        if (busy.value) "Сохранение…" else "Сохранить",
        color = FmbColors.accent,
    )
}
