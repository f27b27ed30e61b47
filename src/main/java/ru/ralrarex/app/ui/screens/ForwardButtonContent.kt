/*
 * Draws a text button whose label and enabled state both follow forwardBusy, and whose click
 * handler wraps forwardQueue.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.ui.theme.FmbColors

internal class ForwardButtonContent(
    private val forwardQueue: androidx.compose.runtime.MutableState<List<Message>>,
    private val forwardBusy: androidx.compose.runtime.MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // remember has no keys, so the handler keeps the forwardQueue holder from first
        // composition even if another is passed later; while busy, the button is disabled and
        // shows the in-progress label.
        TextButton(
            onClick = remember { ForwardButtonClick(forwardQueue) },
            enabled = !forwardBusy.value,
            content = {
                Text(
                    text = if (forwardBusy.value) "ПЕРЕСЫЛАЮ…" else "ЗАКРЫТЬ",
                    color = FmbColors.muted
                )
            }
        )
    }
}
