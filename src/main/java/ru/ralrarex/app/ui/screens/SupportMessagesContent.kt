/*
 * Supplies lazy list content that draws one SupportBubble for each message held in
 * ticketMessagesState.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.SupportMessage

class SupportMessagesContent(
    private val ticketMessagesState: MutableState<List<SupportMessage>>,
) : (LazyListScope) -> Unit {
    /**
     * Items are keyed by message id, so ids must be unique within the list, because Compose
     * rejects duplicate keys.
     */
    override fun invoke(scope: LazyListScope) = scope.items(
        ticketMessagesState.value,
        key = { message -> message.id },
    ) { message ->
        SupportBubble(message)
    }
}
