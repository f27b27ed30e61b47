/*
 * Composable label for the group-creation button, whose text follows the shared busy state so it
 * changes while a creation request runs.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.ralrarex.app.ui.theme.FmbColors

private class CreateGroupButtonLabel(
    private val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Shows the in-progress text while createGroupBusy reports true, otherwise the idle text.
        Text(if (createGroupBusy(busy)) "Создание…" else "Создать", color = FmbColors.accent)
    }
}
