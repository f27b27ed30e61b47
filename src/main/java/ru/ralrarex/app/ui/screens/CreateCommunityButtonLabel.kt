/*
 * Builds the create button's label, whose text depends on a busy flag.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.ralrarex.app.ui.theme.FmbColors

@Composable
private fun CreateCommunityButtonLabel(busyState: MutableState<Boolean>): @Composable (RowScope.() -> Unit) =
    @Composable {
        // busyState.value is read inside the lambda, so the text switches to "Создание…" while
        // busy.
        Text(
            text = if (busyState.value) "Создание…" else "Создать",
            color = FmbColors.accent,
        )
    }
