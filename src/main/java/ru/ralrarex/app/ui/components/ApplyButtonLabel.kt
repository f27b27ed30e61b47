/*
 * Chooses the apply button's text from the shared busy flag, showing a checking label while busy
 * and the apply label otherwise.
 */
package ru.ralrarex.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.ralrarex.app.ui.theme.FmbColors

internal class ApplyButtonLabel(
    private val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            if (busy.value) "Проверка…" else "Применить",
            color = FmbColors.accent,
        )
    }
}
