/*
 * Chooses the button text from two states, with busy taking priority over sent. While a request
 * runs, an ellipsis shows. Otherwise the label says whether the next click sends a code or
 * confirms one.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.ralrarex.app.ui.theme.FmbColors

internal class EmailDialogButtonLabel(
    private val busy: MutableState<Boolean>,
    private val sent: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            if (busy.value) "…" else if (sent.value) "Подтвердить" else "Отправить код",
            color = FmbColors.accent,
        )
    }
}
