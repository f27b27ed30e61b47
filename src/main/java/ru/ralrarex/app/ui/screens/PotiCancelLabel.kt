/*
 * Renders the uppercase cancel caption "ОТМЕНА" as muted Space Mono text, through an invoke
 * operator so callers use the object like a composable function.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.ui.theme.spaceMonoFamily

internal object PotiCancelLabel {
    /**
     * Cancel label of the Poti dialogs.
     */
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(text = "ОТМЕНА", color = FmbColors.muted, fontFamily = spaceMonoFamily)
    }
}
