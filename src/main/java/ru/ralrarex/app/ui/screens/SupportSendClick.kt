/*
 * Handles the send click by launching a coroutine that posts the trimmed draft to the current
 * ticket. On success it clears the draft and reloads the ticket's messages, and busyState blocks
 * overlapping sends.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.SupportMessage
import ru.ralrarex.app.data.SupportTicket

class SupportSendClick(
    private val scope: CoroutineScope,
    private val textState: MutableState<String>,
    private val busyState: MutableState<Boolean>,
    private val model: AppViewModel,
    private val current: SupportTicket,
    private val selectedState: MutableState<SupportTicket>,
    private val ticketMessagesState: MutableState<List<SupportMessage>>,
    private val errorState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Blank drafts and clicks during an in-flight send are ignored.
        if (textState.value.isNotBlank() && !busyState.value) {
            // This is set before launching, so a second click that arrives before the coroutine
            // starts is already rejected.
            busyState.value = true
            scope.launch {
                // The text is read when the coroutine runs and is trimmed, so "  hi " is sent as
                // "hi".
                val sendResult = model.sendSupportMessage(current.id, textState.value.trim())
                if (sendResult.isSuccess) {
                    // The draft is cleared only on success, so a failed message stays in the
                    // field.
                    textState.value = ""
                    model.loadTicket(current.id).onSuccess {
                        selectedState.value = it
                        ticketMessagesState.value = it.messages
                    }
                }
                sendResult.exceptionOrNull()?.let { errorState.value = it.message ?: "Ошибка" }
                busyState.value = false
            }
        }
    }
}
