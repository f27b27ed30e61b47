package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.Message

/**
 * Empties the forward queue, which closes the forward dialog without sending anything.
 */
internal class ForwardButtonClick(
    private val forwardQueue: MutableState<List<Message>>,
) : () -> Unit {
    override fun invoke() {
        forwardQueue.value = emptyList()
    }
}
