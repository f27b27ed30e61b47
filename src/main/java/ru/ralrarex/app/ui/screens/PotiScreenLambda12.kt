package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.ui.theme.spaceMonoFamily

internal object PotiScreenLambda12 {
    /**
     * Cancel label. It is identical to PotiScreenLambda15, so change both together.
     */
    @Composable
    operator fun invoke(`$this$TextButton`: RowScope) {
        Text(text = "ОТМЕНА", color = FmbColors.muted, fontFamily = spaceMonoFamily)
    }
}
