/*
 * Shows the forward label with a message count taken from the list captured when the label was
 * built.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.ui.theme.FmbColors

internal class ForwardQueueLabel(private val queue: List<Message>) {
    @Composable
    operator fun invoke() {
        Text(
            text = "Переслать (${queue.size})",
            color = FmbColors.text
        )
    }
}
