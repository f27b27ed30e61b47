/*
 * Holds three shared composable labels, each a single Text call with a fixed string and theme
 * color, so every use gets the same lambda.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.theme.FmbColors

object ComposableSingletons_FeedScreenKt {
    /**
     * Takes a RowScope, so it fits a row-scoped slot; it reads CLOSE in the muted color.
     */
    internal val lambda_1: @Composable (RowScope) -> Unit = { Text("ЗАКРЫТЬ", color = FmbColors.muted) }

    internal val lambda_2: @Composable () -> Unit = { Text("Отправить в сообщения", color = FmbColors.text) }

    internal val lambda_3: @Composable () -> Unit = { Text("Поиск чата…", color = FmbColors.dim) }
}
