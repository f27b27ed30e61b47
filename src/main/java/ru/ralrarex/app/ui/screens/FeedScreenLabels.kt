/*
 * Holds three shared composable labels, each a single Text call with a fixed string and theme
 * color, so every use gets the same lambda.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.theme.FmbColors

object FeedScreenLabels {
    /**
     * Takes a RowScope, so it fits a row-scoped slot; it reads CLOSE in the muted color.
     */
    internal val closeLabel: @Composable (RowScope) -> Unit = { Text("ЗАКРЫТЬ", color = FmbColors.muted) }

    internal val shareToChatTitle: @Composable () -> Unit = { Text("Отправить в сообщения", color = FmbColors.text) }

    internal val chatSearchPlaceholder: @Composable () -> Unit = { Text("Поиск чата…", color = FmbColors.dim) }
}
